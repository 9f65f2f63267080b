/*
 * Holds the server base url that callers put before their paths; null until set.
 */
package com.chaoxing.fanya.common;

public class AppPaths {
	/** The server's base url, without a trailing slash, e.g. http://localhost:8080; the app sets it. */
	public static String baseUrl;
}
