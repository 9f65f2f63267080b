/*
 * A global switch read when a request runs; false unless set.
 */
package com.chaoxing.fanya.common;

public class AppFlags {
	/** When set, HttpHelper.httpGet also stores response cookies under AppPaths.baseUrl. */
	public static boolean syncBaseCookies;
}
