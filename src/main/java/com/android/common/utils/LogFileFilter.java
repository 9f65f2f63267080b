/*
 * Accepts file names ending in .log, the suffix CrashHandler gives its crash files.
 */
package com.android.common.utils;

import java.io.File;
import java.io.FilenameFilter;

class LogFileFilter implements FilenameFilter {
	final CrashHandler crashHandler;

	LogFileFilter(CrashHandler crashHandler) {
		this.crashHandler = crashHandler;
	}

	@Override
	public boolean accept(File dir, String name) {
		return name.endsWith(".log");
	}
}
