package com.talnelix;

import android.webkit.WebView;

/**
 * Runs the script whose result comes back through the interface's setValue.
 */
class GetJSValueTask extends EvaluateJSTask {
	GetJSValueTask(JavaScriptContext.SynchronousJavascriptInterface jsInterface, WebView webView, String js) {
		super(jsInterface, webView, js);
	}
}
