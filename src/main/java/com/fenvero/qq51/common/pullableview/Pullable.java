package com.fenvero.qq51.common.pullableview;

/**
 * Lets a view report, and switch, whether pulling down or up is currently allowed.
 */
public interface Pullable {
	/**
	 * 判断是否可以下拉
	 * 
	 * @return
	 */
	boolean canPullDown();

	/**
	 * 判断是否可以上拉
	 * 
	 * @return
	 */
	boolean canPullUp();

	/**
	 * 重新设置下拉，True则还可以
	 */
	void setPullDown(boolean flag);

	/**
	 * 重新设置上拉，True则还可以
	 */
	void setPullUp(boolean flag);

}
