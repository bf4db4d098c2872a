package com.talnelix;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Wraps a WebView driven from a non-UI thread. Every WebView call is posted to the UI thread.
 */
public class JavaScriptContext {
	Activity mActivity = null;
	WebView mWebView = null;
	SynchronousJavascriptInterface mInterface = null;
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

	/**
	 * Runs a JS expression in a WebView. getJSValue blocks its caller until setValue is called with
	 * its call number or 500 ms pass.
	 */
	public static class SynchronousJavascriptInterface {
		// How long to wait in milliseconds for the JS eval to complete
		private final static long TIMEOUT_MILLISECONDS = 500;

		// The name under which this Javascript interface is referenced in JS
		private final String interfaceName;

		// A Countdownlatch used to wait for the JS to finish
		private CountDownLatch latch = null;
		final JavaScriptContext context;

		String result;
		boolean hasResult = false;
		// Numbers the getJSValue calls. Each script sends its number back, so that a late answer to an
		// earlier call that timed out is not taken for the current one.
		int call = 0;


		public SynchronousJavascriptInterface(JavaScriptContext javaScriptContext, Activity activity) {
			this.context = javaScriptContext;
			// This name is written into the script built in getJSValue, and the WebView must register
			// the object under it.
			this.interfaceName = "SynchJS";
			latch = null;
			hasResult = false;
			javaScriptContext.mActivity = activity;
		}

		/**
		 * Evaluate a JS statement. Invocation is asynchronous i.e. it does not
		 * block on the UI thread.
		 */
		public void evaluate(WebView webview, String statement) {
			// Appending "" turns the result into a string, and an exception yields ''.
			final String js = "javascript:(function(){try{return " + statement + "+\"\";}catch(js_eval_err){return '';}})();";
			this.context.mActivity.runOnUiThread(new EvaluateJSTask(this, webview, js));
			return;
		}

		/**
		 * Get the JavascriptInterface name
		 *
		 * @return String that is the interface name to reference in JS
		 */
		public String getInterfaceName() {
			return this.interfaceName;
		}

		/**
		 * Get/return the result of a JS statement. This method does not return until the JS has
		 * invoked the interface, or the TIMEOUT period has expired (500ms).
		 */
		public void getJSValue(WebView webview, String statement) {
			// A new latch, a cleared flag and a new call number per call mean hasResult only reflects
			// this call. On timeout it stays false.
			synchronized (this) {
				this.latch = new CountDownLatch(1);
				this.hasResult = false;
				this.call++;
			}
			final String js = "javascript:" + this.getInterfaceName() + ".setValue((function(){try{return " + statement + "+\"\";}catch(js_eval_err){return '';}})()," + this.call + ");";
			this.context.mActivity.runOnUiThread(new GetJSValueTask(this, webview, js));

			// Wait for the interface to be invoked. If it isn't called in the specified time, move on.
			try {
				// Must not be called on the UI thread. The script is posted there, so it cannot run
				// until the wait ends after 500 ms.
				latch.await(TIMEOUT_MILLISECONDS, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				// The caller moves on without a result and still sees the interrupt.
				Thread.currentThread().interrupt();
			}
		}

		// the actual annotated Java method that is invoked from j/s-land
		// NOTE: Change this method name carefully!
		@JavascriptInterface
		public synchronized void setValue(String val, int call) {
			// Called by the WebView on its own thread, not the thread waiting in getJSValue. An answer
			// to an earlier call is dropped.
			if (call != this.call) {
				return;
			}
			this.result = val;
			this.hasResult = true;
			try {
				// The latch is null if this runs before any getJSValue. The resulting exception is
				// ignored.
				this.latch.countDown();
			} catch (Exception e) {
				// Do nothing
			}
		}
	}
}
