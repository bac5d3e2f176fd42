/*
 * Short toasts, with one overload for text and one for a string resource id.
 */
package com.fenvero.qq51.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 工具类
 */
public class T {

	public static void showShort(Context context, CharSequence message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showShort(Context context, int message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
