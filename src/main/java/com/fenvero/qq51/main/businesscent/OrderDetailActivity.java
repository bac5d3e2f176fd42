/*
 * Shows one merchant order whose id comes from the launching intent. initView binds the views and
 * calls httpPost with flag 1, which posts an empty parameter object to a URL ending in that id;
 * OrderDetailTask carries the flag and loading text to the reply and, for flag 1, hands the data
 * object to initData. initData fills the status, code, time and buyer fields from the order object
 * and rebuilds one row per order line.
 */
package com.fenvero.qq51.main.businesscent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvero.qq51.R;
import com.fenvero.qq51.base.BaseApplication;
import com.fenvero.qq51.base.BaseMainApp;
import com.fenvero.qq51.core.AsyncCallBack;
import com.fenvero.qq51.utils.ConnectUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends Activity implements View.OnClickListener {
	public static final String TAG = OrderDetailActivity.class.getSimpleName();
	private TextView statusTv;// 订单状态
	private TextView OrderCodeTv;
	private TextView OrderTypeTv;
	private TextView simgleTimeTv;
	private TextView userName;
	private TextView userPhone;
	private TextView userEmail;
	private String orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_order_details);
		BaseMainApp.getInstance().addActivity(this);
		initView();
	}

	private void initView() {
		initTitle();
		statusTv = (TextView) findViewById(R.id.tv_order_status);
		OrderCodeTv = (TextView) findViewById(R.id.tv__order_code);
		OrderTypeTv = (TextView) findViewById(R.id.tv_order_type);
		simgleTimeTv = (TextView) findViewById(R.id.single_time);
		userName = (TextView) findViewById(R.id.member_name);
		userPhone = (TextView) findViewById(R.id.member_phone);
		userEmail = (TextView) findViewById(R.id.member_email);
		// initTitle above has already read orderId, which the request URL needs.
		httpPost(1, getString(R.string.loading_tip));
	}

	/** 头部相关控件初始化 */
	private void initTitle() {
		// 获取传入的订单ID
		orderId = getIntent().getStringExtra("orderId");
		ImageView ivBack = (ImageView) findViewById(R.id.title_left_back);
		TextView title = (TextView) findViewById(R.id.title_content_text);
		title.setText(getString(R.string.busi_order_details));
		ivBack.setVisibility(View.VISIBLE);
		title.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(this);
	}

	/**
	 * 接口请求订单数据
	 */
	private void httpPost(int flag, String msg) {
		// 发送json字符串数据规范
		RequestParams params = new RequestParams();
		// 创建一个JSONObject对象
		JSONObject object = new JSONObject();
		String relativeUrl = "";
		try {
			// Only flag 1 sets a URL; any other flag keeps it empty, and OrderDetailTask ignores
			// that reply.
			if (flag == 1) {
				params.put("param", object);
				// The order id travels in the path, e.g. id "A1" gives
				// "order/1234/order/detail/id/A1"; string concatenation would append "null" if the
				// extra were absent.
				relativeUrl = "order/1234/order/detail/id/" + orderId;
			}
			ConnectUtil.postRequest(OrderDetailActivity.this, relativeUrl, params, new OrderDetailTask(OrderDetailActivity.this, flag, msg));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class OrderDetailTask extends AsyncCallBack {
		/**
		 * flag tells the reply handler which request it answers, and msg is the text returned as
		 * the loading message.
		 */
		private int flag;
		private String msg;

		public OrderDetailTask(Context context, int flag, String msg) {
			super(context);
			this.flag = flag;
			this.msg = msg;
		}
		@Override
		public String getLoadingMsg() {
			return msg;
		}
		@Override
		protected void resultCallBack(JSONObject result) {
			super.resultCallBack(result);
			try {
				JSONObject data = result.getJSONObject("data");
				if (flag == 1) {
					initData(data);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 初始化界面数据
	 */
	@SuppressLint("InflateParams")
	private void initData(JSONObject object) {
		try {
			// The reply nests as result, then data, then order and orderLine; the first missing
			// key throws and filling stops, so views set before it keep their new text.
			JSONObject result = object.getJSONObject("result");
			JSONObject dataObject = result.getJSONObject("data");
			JSONObject orderObject = dataObject.getJSONObject("order");
			JSONArray orderArray = dataObject.getJSONArray("orderLine");

			String handleStatus = orderObject.getString("handleStatus");
			// Status codes 0 to 3 and 100 each pick a label; any other code leaves the status view
			// unchanged.
			if ("0".equals(handleStatus)) {
				statusTv.setText(getString(R.string.busi_manage_submitted));
			} else if ("1".equals(handleStatus)) {
				statusTv.setText(getString(R.string.busi_manage_accepted));
			} else if ("2".equals(handleStatus)) {
				statusTv.setText(getString(R.string.busi_manage_confirmed));
			} else if ("3".equals(handleStatus)) {
				statusTv.setText(getString(R.string.busi_manage_done));
			} else if ("100".equals(handleStatus)) {
				statusTv.setText(getString(R.string.busi_manage_cancel));
			}
			OrderCodeTv.setText(orderObject.getString("orderCode"));
			// The type label is always the mall-order text, whatever the reply holds.
			OrderTypeTv.setText(getString(R.string.busi_mall_order));
			simgleTimeTv.setText(orderObject.getString("postTime"));
			userName.setText(orderObject.getString("name"));
			userPhone.setText(orderObject.getString("receiveMobile"));
			userEmail.setText(orderObject.getString("receiveEmail"));

			// 商户服务订单列表
			LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linear_order);
			// Old rows are removed first so a repeated load does not add duplicate rows.
			linearLayout.removeAllViews();
			int len = orderArray.length();
			for (int i = 0; i < len; i++) {
				JSONObject itemObject = orderArray.getJSONObject(i);
				// Inflating with a null parent drops the row root's layout attributes, so addView
				// gives it the LinearLayout defaults.
				View itemView = LayoutInflater.from(this).inflate(R.layout.item_business_order_detail, null);
				ImageView imageView = (ImageView) itemView.findViewById(R.id.business_imgService);
				TextView orderName = (TextView) itemView.findViewById(R.id.business_tvServiceName);
				TextView priceTV = (TextView) itemView.findViewById(R.id.business_tvServicePrice);
				TextView numTV = (TextView) itemView.findViewById(R.id.business_tvServiceNum);
				// The image is loaded only when the line has imageMain; otherwise the view keeps
				// what the layout defines.
				if (itemObject.has("imageMain")){
					BaseApplication.imageLoader.displayImage(itemObject.getString("imageMain"), imageView, BaseApplication.options);					
				}
				orderName.setText(itemObject.getString("productName"));
				// The money icon is joined directly to skuAmout, with no space between them.
				priceTV.setText(itemObject.getString("moneyIcon")  + itemObject.getString("skuAmout"));
				numTV.setText("×"  + itemObject.getString("skuQty"));
			//记录数字
				TextView orderNumber = (TextView) itemView.findViewById(R.id.order_numbers);
				TextView totalCommodity = (TextView) itemView.findViewById(R.id.totalCommodity);
				TextView purchaseAmount = (TextView) itemView.findViewById(R.id.purchaseAmount);
				
				String number = itemObject.getString("skuQty");
				
				// The line quantity is inserted into the busi_order_price format string.
				orderNumber.setText(String.format(getString(R.string.busi_order_price), number));
				// These totals come from the order, not the line, so every row shows the same
				// sumAmout and productAmout.
				totalCommodity.setText(orderObject.getString("sumAmout"));
				purchaseAmount.setText(orderObject.getString("productAmout"));
				
				linearLayout.addView(itemView);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back icon registers this listener, so any click here closes the screen.
		finish();
	}

}
