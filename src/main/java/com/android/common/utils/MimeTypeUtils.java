/*
 * Looks up the MIME type for a file extension and never returns null.
 */
package com.android.common.utils;

import android.webkit.MimeTypeMap;

public class MimeTypeUtils {
	/**
	 * The MIME type that MimeTypeMap knows for the extension, or the wildcard type when it knows
	 * none.
	 */
	public static String getMimeType(String extension) {
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		return mime == null ? "*/*" : mime;
	}
}
