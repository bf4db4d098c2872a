package com.talnelix;

import android.webkit.WebView;

/**
 * Runs a javascript: URL in the WebView. The interface is the one the script may report to.
 */
class EvaluateJSTask implements Runnable {
	private final WebView webView;
	private final String js;

	EvaluateJSTask(JavaScriptContext.SynchronousJavascriptInterface jsInterface, WebView webView, String js) {
		this.webView = webView;
		this.js = js;
	}

	@Override
	public void run() {
		webView.loadUrl(js);
	}
}
