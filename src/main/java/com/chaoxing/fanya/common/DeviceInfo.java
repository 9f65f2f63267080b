/*
 * Reads ANDROID_ID from Settings.Secure through the context's content resolver.
 */
package com.chaoxing.fanya.common;

import android.content.Context;
import android.provider.Settings;

public class DeviceInfo {
	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
