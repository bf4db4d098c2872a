/*
 * When run, loads the stored URL into the JavaScript context's WebView.
 */
package com.talnelix;

class LoadUrlTask implements Runnable {
	private final JavaScriptContext context;
	private final String url;

	LoadUrlTask(JavaScriptContext context, String url) {
		this.context = context;
		this.url = url;
	}

	@Override
	public void run() {
		context.mWebView.loadUrl(url);
	}
}
