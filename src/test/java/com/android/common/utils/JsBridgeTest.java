/*
 * Shows that JsBridge registers a JavaScript interface named Native on a WebView and attaches only
 * once per view. Messages reach its callback only when the main looper runs. Valid JSON reaches
 * onJsonCall with the view, while bad JSON and onPing trigger no callback.
 */
package com.android.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {

	@Test
	public void jsonMessagesFromJavaScriptReachTheCallbackOnTheMainLooper() {
		// Attached to a window, as in an app: a detached view holds posted work back.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		WebView webView = new WebView(activity);
		activity.setContentView(webView);
		JsBridge bridge = JsBridge.attach(webView);
		// A second attach on the same view returns the existing bridge instead of registering
		// another.
		assertSame(bridge, JsBridge.attach(webView));
		final List<Object> calls = new ArrayList<Object>();
		bridge.setCallback(new JsBridge.NativeCallback() {
			@Override
			public void onNativeCall(String message, WebView view) {
				calls.add(message);
			}

			@Override
			public void onJsonCall(JSONObject json, WebView view) {
				calls.add(json.optString("cmd"));
				calls.add(view);
			}
		});

		JsBridge.JsInterface js = (JsBridge.JsInterface) shadowOf(webView).getJavascriptInterface("Native");
		js.onMessage("{\"cmd\":\"open\"}");
		js.onMessage("not json");
		js.onPing("android");
		// Calls from JavaScript only post work; nothing runs until the looper is idled.
		assertTrue(calls.isEmpty());

		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("open", webView), calls);
	}
}
