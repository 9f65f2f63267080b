/*
 * Builds the app's own tail of the HTTP User-Agent from the package manager's record of this app.
 */
package com.android.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;

public class UserAgentUtils {
	/**
	 * " packageName/versionName" of the app, appended to AppConfig.userAgentPrefix.
	 */
	public static String getUserAgentSuffix(Context context) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// The leading space separates it from the prefix; package com.android.common.utils at
			// version 1.0 gives " com.android.common.utils/1.0".
			return " " + pi.packageName + "/" + pi.versionName;
		} catch (NameNotFoundException e) {
			LogUtils.logException(e.toString(), e);
			// On failure the suffix is empty, so the prefix alone remains the agent.
			return "";
		}
	}
}
