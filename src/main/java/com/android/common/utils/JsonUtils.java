/*
 * Typed lookups on a JSONObject that never throw. Each returns the value for key, or a default
 * (null for arrays and strings, 0 for numbers, false for booleans) when the key is absent, the
 * value cannot be converted, or jsObj is null, logging the exception in the last two cases.
 */
package com.android.common.utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils {

	public static JSONArray optJsonArray(JSONObject jsObj, String key) {
		JSONArray value = null;
		try {
			if (jsObj.has(key)) {
				value = jsObj.getJSONArray(key);
			}
		} catch (Exception e) {
			LogUtils.logException(e.toString(), e);
		}
		return value;
	}

	public static String optString(JSONObject jsObj, String key) {
		String value = null;
		try {
			if (jsObj.has(key)) {
				value = jsObj.getString(key);
			}
		} catch (Exception e) {
			LogUtils.logException(e.toString(), e);
		}
		return value;
	}

	/**
	 * A present key with a non-numeric value such as "abc" logs the error and returns 0, so 0
	 * cannot tell a missing key from a real zero.
	 */
	public static long optLong(JSONObject jsObj, String key) {
		long value = 0;
		try {
			if (jsObj.has(key)) {
				value = jsObj.getLong(key);
			}
		} catch (Exception e) {
			LogUtils.logException(e.toString(), e);
		}
		return value;
	}

	public static int optInt(JSONObject jsObj, String key) {
		int value = 0;
		try {
			if (jsObj.has(key)) {
				value = jsObj.getInt(key);
			}
		} catch (Exception e) {
			LogUtils.logException(e.toString(), e);
		}
		return value;
	}

	public static boolean optBoolean(JSONObject jsObj, String key) {
		boolean value = false;
		try {
			if (jsObj.has(key)) {
				value = jsObj.getBoolean(key);
			}
		} catch (Exception e) {
			LogUtils.logException(e.toString(), e);
		}
		return value;
	}

	public static double optDouble(JSONObject jsObj, String key) {
		double value = 0;
		try {
			if (jsObj.has(key)) {
				value = jsObj.getDouble(key);
			}
		} catch (Exception e) {
			LogUtils.logException(e.toString(), e);
		}
		return value;
	}
}
