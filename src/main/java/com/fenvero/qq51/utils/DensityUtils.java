/*
 * Converts dp to pixels with rounding: 3 dp at density 1.5 is 4.5, and adding 0.5 before
 * truncating gives 5.
 */
package com.fenvero.qq51.utils;

import android.content.Context;

/**
 * 单位转换工具类
 */
public class DensityUtils {

	/**
	 * dp 转 px，四舍五入
	 */
	public static int dp2px(Context context, float dpVal) {
		return (int) (dpVal * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
