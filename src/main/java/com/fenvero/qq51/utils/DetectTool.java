/*
 * Static helpers that collect request fields: a millisecond timestamp, the app version constant,
 * the device model, the ANDROID_ID setting as the device id, the screen width, and an MD5
 * signature over the request parameters.
 */
package com.fenvero.qq51.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * 设备信息与请求签名
 */
public class DetectTool {

	private static final String VERSION_NAME = "1.0";

	/** 请求时间戳（毫秒） */
	public static String getTS() {
		return String.valueOf(System.currentTimeMillis());
	}

	/** 接口令牌，本应用不下发令牌 */
	public static String getToken() {
		return "";
	}

	public static String getVersionName() {
		return VERSION_NAME;
	}

	/** 机型 */
	public static String getType() {
		return Build.MODEL;
	}

	/** 设备标识 */
	public static String getIMEI(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** 屏幕宽度（像素） */
	public static int getResolutionX(Activity context) {
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * 签名：参数按名称排序，拼成 name=value&name=value，取 MD5 小写十六进制
	 */
	public static String getSign(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		// TreeMap sorts keys in natural, case-sensitive order, so uppercase names come first; a
		// null key throws NullPointerException and a null value is written as null. Example: {b=2,
		// a=1} becomes a=1&b=2.
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(entry.getKey()).append('=').append(entry.getValue());
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps each negative byte to two hex digits, giving 32
				// characters in all.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// MD5 and UTF-8 are required on every Java platform, so these paths are not expected
			// to run.
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
