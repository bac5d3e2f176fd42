package com.fenvero.qq51.base;

/**
 * 
 * 请求码
 *
 */
public class BaseReqCode {

	/**
	 * Codes must be distinct among those one Activity handles in onActivityResult; this value
	 * equals BaseData.LOGIN.
	 */
	public final static int SUBMIT_ORDER_ADDS_CODE = 1000;
	/* 添加地址 */
	public final static int ADDRESS_CODE = 1001;

	/* 前往支付 */
	public final static int GOTO_PAY = 2000;
	/* 支付成功 */
	public final static int PAY_SUCCEED = 2001;

	/* 前往购物车 */
	public static final int SHOP_CART_GO = 10001;
	/* 从  购物车 返回 */
	public static final int SHOP_CART_BACK = 10002;

	/* 前往 订单详情*/
	public static final int ORDER_DETAIL_GO = 30001;
	/* 从  订单详情 返回 */
	public static final int ORDER_DETAIL_BACK = 30002;

	/*搜索*/
	public static final int MAIN_SEARCH_CODE = 10000;

}
