/*
 * Exposes a JavaScript object named Native in a WebView and forwards its calls to a NativeCallback
 * on the WebView's thread. attach installs one bridge per WebView, and onMessage posts the text to
 * JsCallbackRunnable, which parses it as JSON and calls onJsonCall.
 */
package com.android.common.utils;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

public class JsBridge {
	private static final String INTERFACE_NAME = "Native";
	
	private JsInterface jsInterface;
	
	WebView webView;
	
	NativeCallback callback;
	
	public static interface NativeCallback{
		/**
		 * @param message 字符串消息
		 * @param webView 方便进行回调js
		 */
		public void onNativeCall(String message, WebView webView);
		
		/**
		 * @param json js代码调用Native.onMessage发送的数据
		 * @param webView 方便进行回调js
		 */
		public void onJsonCall(JSONObject json, WebView webView);
	}
	
	private JsBridge(WebView webView){
		this.webView = webView;
		jsInterface = new JsInterface();
	}
	
	/**
	 * @param webView 确保这个method是在js代码访问之前调用
	 */
	public static JsBridge attach(WebView webView){
		// The name's hash is the tag key, so a second attach on the same WebView returns the
		// stored bridge instead of adding the interface again.
		int code = INTERFACE_NAME.hashCode();
		
		JsBridge bridge = null;
		if(webView.getTag(code) == null){
			bridge = new JsBridge(webView);
			webView.addJavascriptInterface(bridge.jsInterface, INTERFACE_NAME);
			//注意tag的key不能与其它View的相同，否则会抛出异常
			webView.setTag(code, bridge);
		}else{
			bridge = (JsBridge)webView.getTag(code);
		}
		
		return bridge;
	}
	
	public void setCallback(NativeCallback callback){
		this.callback = callback;
	}
	
	
	class JsInterface {
		/**
		 * Gives the separate runnable classes access to the outer bridge's callback and webView.
		 */
		final JsBridge bridge = JsBridge.this;

		@SuppressWarnings("unused")
		@JavascriptInterface
        public void onPing(String testplatform){
			if(callback != null){
				// Only posts a runnable that does nothing; no callback method is invoked.
				webView.post(new JsNoopRunnable(this));
			}
        }
		
		@SuppressWarnings("unused")
		@JavascriptInterface
        public void onMessage(String message){
			//js线程
			if(callback != null){
				// Moves delivery from the JavaScript thread onto the WebView's thread through
				// post.
				webView.post(new JsCallbackRunnable(this, message));
			}
        }
    }
	
	
}
