/*
 * Logs debug lines under its own Logger tag, apart from LogUtils.
 */
package com.fanzhou.util;

import android.util.Log;

public class Logger {
	public static final String TAG = "Logger";

	public static void log(String msg) {
		Log.d(TAG, msg);
	}
}
