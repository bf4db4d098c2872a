package com.talnelix;

class LoadHtmlTask implements Runnable {
	private final JavaScriptContext context;
	private final String html;
	private final String path;

	LoadHtmlTask(JavaScriptContext context, String html, String path) {
		this.context = context;
		this.html = html;
		this.path = path;
	}

	@Override
	public void run() {
		// path is the base URL that the page's relative links resolve against.
		context.mWebView.loadDataWithBaseURL(path, html, "text/html", "utf-8", null);
	}
}
