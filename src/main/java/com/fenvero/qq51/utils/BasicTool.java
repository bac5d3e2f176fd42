/*
 * Static helpers for input checks, for turning a JSON array into the map lists that CommAdapter
 * takes, and for scaling bitmaps and encoding them as Base64.
 */
package com.fenvero.qq51.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 通用工具类
 */
public class BasicTool {

	public static boolean isNotEmpty(String str) {
		// Returns false for null and for strings of only spaces.
		return str != null && str.trim().length() > 0;
	}

	/** 大陆手机号：1 开头的 11 位数字 */
	public static boolean isCellphone(String str) {
		return str != null && str.matches("^1[3-9]\\d{9}$");
	}

	public static boolean isEmail(String str) {
		// The local part may hold letters, digits, underscore, dot, plus and hyphen; the domain
		// needs at least one dot, so a host with no dot fails.
		return str != null && str.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	/**
	 * JSON 数组字符串转成 List，每一项是一个 Map（值保持 org.json 的类型，如 Integer、JSONArray）；
	 * 解析出错时返回已解析的部分
	 */
	public static List<Map<String, Object>> jsonArrToList(String jsonArr) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		try {
			JSONArray array = new JSONArray(jsonArr);
			for (int i = 0; i < array.length(); i++) {
				// getJSONObject throws for an element that is not an object, so an array of two
				// objects followed by the number 5 returns the first two maps.
				JSONObject item = array.getJSONObject(i);
				Map<String, Object> map = new HashMap<String, Object>();
				Iterator<String> keys = item.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					map.put(key, item.get(key));
				}
				list.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public static JSONObject mapToJsonObj(Map<String, Object> map) {
		return new JSONObject(map);
	}

	/** 图片转成 Base64 字符串（JPEG） */
	public static String bitmaptoString(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		// JPEG at quality 100; Base64.DEFAULT wraps lines, so the string holds newlines.
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}

	/** 缩放图片到指定宽高 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
