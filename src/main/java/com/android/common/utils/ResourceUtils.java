/*
 * Looks up a resource ID by name and type in the app's own package; Android returns 0 when no such
 * resource exists.
 */
package com.android.common.utils;

import android.content.Context;

public class ResourceUtils {
	public static int getResourceId(Context context, String resourceName, String type){
		return context.getResources().getIdentifier(resourceName, type, context.getPackageName());
	}
}
