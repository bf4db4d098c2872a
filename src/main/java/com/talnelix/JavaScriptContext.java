package com.talnelix;

import android.app.Activity;
import android.webkit.WebView;

/**
 * Wraps a WebView driven from a non-UI thread. Every WebView call is posted to the UI thread.
 */
public class JavaScriptContext {
	Activity mActivity = null;
	WebView mWebView = null;
	JavaScriptContext$SynchronousJavascriptInterface mInterface = null;
	boolean mIsReady = false;
	Object mIsReadyLock = new Object();
	
	public JavaScriptContext(Activity activity) {
		mActivity = activity;
		
		mActivity.runOnUiThread(new WebViewSetupTask(this, activity));
	}
	
	void evaluate(String code) {
		mInterface.evaluate(mWebView, code);
	}
	
	void finish() {
		// No other method may be called after finish, because mInterface is null from here on.
		mInterface = null;
		mActivity.runOnUiThread(new WebViewFinishTask(this));
		mActivity = null;
	}
	
	String getResult() {
		return mInterface.result;
	}
	
	boolean hasResult() {
		return mInterface.hasResult;
	}
	
	boolean isLoaded() {
		boolean result = false;
		// Read under the same lock that loadHtml and loadUrl use to clear the flag.
		synchronized (mIsReadyLock) {
			result = mIsReady;
		}
		return result;
	}
	
	void loadHtml(String path, String html) {
		synchronized (mIsReadyLock) {
			// Cleared before the load is posted, so isLoaded reports false until the page is
			// ready.
			mIsReady = false;
		}
		mActivity.runOnUiThread(new LoadHtmlTask(this, html, path));
	}
	
	void loadUrl(String url) {
		synchronized (mIsReadyLock) {
			mIsReady = false;
		}
		mActivity.runOnUiThread(new LoadUrlTask(this, url));
	}
	
	void postJS(String js) {
		mInterface.getJSValue(mWebView, js);
	}
}
