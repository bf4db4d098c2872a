package com.talnelix;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Makes the context's WebView, with JavaScript on and the synchronous interface added under its
 * name. A finished page marks the context ready.
 */
class WebViewSetupTask implements Runnable {
	private final JavaScriptContext context;
	private final Activity activity;

	WebViewSetupTask(JavaScriptContext context, Activity activity) {
		this.context = context;
		this.activity = activity;
	}

	@Override
	public void run() {
		WebView webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		context.mInterface = new JavaScriptContext.SynchronousJavascriptInterface(context, activity);
		webView.addJavascriptInterface(context.mInterface, context.mInterface.getInterfaceName());
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				synchronized (context.mIsReadyLock) {
					context.mIsReady = true;
				}
			}
		});
		context.mWebView = webView;
	}
}
