/*
 * Each method maps to one Log level (d, i or e); logException also passes the Throwable, so its
 * stack trace is printed after the message.
 */
package com.android.common.utils;

import android.util.Log;

/**
 * Writes the library's log lines to android.util.Log under one tag.
 */
public class LogUtils {
	public static final String TAG = "CommonUtils";

	public static void logDebug(String msg) {
		Log.d(TAG, msg);
	}

	public static void logInfo(String msg) {
		Log.i(TAG, msg);
	}

	public static void logError(String msg) {
		Log.e(TAG, msg);
	}

	public static void logException(String msg, Throwable e) {
		Log.e(TAG, msg, e);
	}
}
