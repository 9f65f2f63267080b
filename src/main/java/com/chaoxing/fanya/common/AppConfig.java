/*
 * Holds mutable static settings: a User-Agent prefix and two folders under external storage, all
 * resolved once when the class loads.
 */
package com.chaoxing.fanya.common;

import android.os.Environment;

import java.io.File;

/**
 * App settings read by the utilities; the app may change any of them before use.
 */
public class AppConfig {
	/**
	 * UserAgentUtils' suffix is appended to this to form the full agent string.
	 */
	public static String userAgentPrefix = "Mozilla/5.0 (Linux; Android)";

	/** Where FileOpenUtils looks for downloaded files. */
	public static File downloadDir = new File(Environment.getExternalStorageDirectory(), "download");

	/** CrashHandler writes its logs to logDir/crash. */
	public static File logDir = new File(Environment.getExternalStorageDirectory(), "log");
}
