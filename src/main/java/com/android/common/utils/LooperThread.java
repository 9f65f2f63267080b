/*
 * Prepares a Looper on a new thread and loops on it until that looper quits; CrashHandler starts
 * one for each crash it handles.
 */
package com.android.common.utils;

import android.os.Looper;

class LooperThread extends Thread {
	final CrashHandler crashHandler;

	LooperThread(CrashHandler crashHandler) {
		this.crashHandler = crashHandler;
	}

	@Override
	public void run() {
		Looper.prepare();
		Looper.loop();
	}
}
