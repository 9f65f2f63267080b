/*
 * Null-tolerant string helpers: a blank check, truncation with an ellipsis to a length cap, and
 * trimming of line breaks.
 */
package com.android.common.utils;

public class StringUtils {
	/**
	 * A blank string gives ""; a longer one keeps constraint - 3 characters plus "...", so
	 * "abcdefghij" with 8 becomes "abcde...", exactly 8 characters.
	 */
	public static String truncate(String s, int constraint) {
		String ts = "";
		if (StringUtils.isBlank(s)) {
			return ts;
		}
		if (s.length() > constraint) {
			ts = s.substring(0, constraint - 3) + "...";
		} else {
			ts = s;
		}
		return ts;
	}
	
	public static boolean isBlank(String s) {
		boolean isBlank = false;
		if (s == null || "".equals(s.trim())) {
			isBlank = true;
		}
		return isBlank;
	}
	
	// Strips leading line breaks and trailing whitespace/line breaks
	public static String trimLineBreaks(String source) {
		String dest = "";
		if (isBlank(source)) return dest;
		
		int last = source.length() - 1;
		int st = 0;
		char[] val = source.toCharArray();
		// Only \r and \n are skipped at the start, while at the end any character up to ' ' is
		// removed, so "\n  hi \n" becomes "  hi".
		while (st <= last && (val[st] == '\r' || val[st] == '\n') ) {
			st++;
		}
		
		int end = last;
		while ((end >= st) && (val[end] <= ' '|| val[end] == '\r' || val[end] == '\n')) {
			end--;
		}
		
		// The original string is returned unchanged when nothing was stripped.
		if (st != 0 || end != last) {
			dest = new String(val, st, end - st + 1);
		} else {
			dest = source;
		}
		
		return dest;
	}
}
