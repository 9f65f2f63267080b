/*
 * Parses text posted from JavaScript and hands the JSONObject and WebView to the bridge's callback
 * on the WebView's thread; invalid JSON is only logged.
 */
package com.android.common.utils;

import org.json.JSONException;
import org.json.JSONObject;

class JsCallbackRunnable implements Runnable {
	final JsBridge.JsInterface owner;
	final String json;

	JsCallbackRunnable(JsBridge.JsInterface owner, String json) {
		this.owner = owner;
		this.json = json;
	}

	@Override
	public void run() {
		try {
			owner.bridge.callback.onJsonCall(new JSONObject(json), owner.bridge.webView);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
