/*
 * Posted by onPing; its run method does nothing.
 */
package com.android.common.utils;

class JsNoopRunnable implements Runnable {
	final JsBridge.JsInterface owner;

	JsNoopRunnable(JsBridge.JsInterface owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
	}
}
