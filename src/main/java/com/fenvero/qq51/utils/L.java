/*
 * Logs at info level under one tag, and only after some code sets the public isDebug to true.
 */
package com.fenvero.qq51.utils;

import android.util.Log;

/**
 * 日志工具类，isDebug 为 false 时不输出
 */
public class L {

	public static boolean isDebug = false;
	private static final String TAG = "qq51";

	public static void i(String msg) {
		if (isDebug) {
			Log.i(TAG, msg);
		}
	}
}
