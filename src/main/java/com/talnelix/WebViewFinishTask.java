/*
 * Destroys the context's WebView, then sets the field to null, dropping the context's reference.
 */
package com.talnelix;

class WebViewFinishTask implements Runnable {
	private final JavaScriptContext context;

	WebViewFinishTask(JavaScriptContext context) {
		this.context = context;
	}

	@Override
	public void run() {
		context.mWebView.destroy();
		context.mWebView = null;
	}
}
