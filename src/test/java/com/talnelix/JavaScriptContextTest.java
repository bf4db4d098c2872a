/*
 * Checks the WebView bridge: JavaScript must be on with the interface registered as SynchJS,
 * page-load state must be tracked, and scripts run as javascript: URLs whose results come back
 * through setValue. postJS blocks its caller, so the helper runs it on a separate thread and
 * polls, pumping the main looper, until a URL holding that script is loaded. The second argument
 * of setValue numbers the calls 0, 1, 2, 3 in the order they were made, and an answer carrying a
 * stale number is not taken as the result.
 */
package com.talnelix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class JavaScriptContextTest {
	// Starts postJS on its own thread and waits until its script is loaded
	static Thread postJS(final JavaScriptContext ctx, ShadowWebView sw, final String js) throws Exception {
		Thread t = new Thread() {
			public void run() {
				ctx.postJS(js);
			}
		};
		t.start();
		long deadline = System.currentTimeMillis() + 5000;
		// Matching "return " + js + "+" picks out the wrapper for this exact script, so a URL left
		// by an earlier call does not end the wait early.
		while (!sw.getLastLoadedUrl().contains("return " + js + "+") && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		assertTrue(sw.getLastLoadedUrl().startsWith("javascript:SynchJS.setValue("));
		return t;
	}

	@Test
	public void tasksReachWebView() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final JavaScriptContext ctx = new JavaScriptContext(activity);
		WebView web = ctx.mWebView;
		ShadowWebView sw = shadowOf(web);
		assertTrue(web.getSettings().getJavaScriptEnabled());
		assertSame(ctx.mInterface, sw.getJavascriptInterface("SynchJS"));

		ctx.loadUrl("http://127.0.0.1/page.html");
		assertEquals("http://127.0.0.1/page.html", sw.getLastLoadedUrl());
		assertFalse(ctx.isLoaded());
		// Firing onPageFinished by hand sets isLoaded; the next loadHtml clears it again.
		sw.getWebViewClient().onPageFinished(web, "http://127.0.0.1/page.html");
		assertTrue(ctx.isLoaded());
		ctx.loadHtml("file:///base/", "<p>hi</p>");
		assertFalse(ctx.isLoaded());
		assertEquals("file:///base/", sw.getLastLoadDataWithBaseURL().baseUrl);
		assertEquals("<p>hi</p>", sw.getLastLoadDataWithBaseURL().data);

		ctx.evaluate("1+1");
		assertTrue(sw.getLastLoadedUrl().startsWith("javascript:"));
		assertTrue(sw.getLastLoadedUrl().contains("return 1+1"));
		ctx.mInterface.setValue("2", 0);
		assertTrue(ctx.hasResult());
		assertEquals("2", ctx.getResult());

		// postJS waits on its caller's thread until the script reports back
		Thread t = postJS(ctx, sw, "3");
		ctx.mInterface.setValue("3", 1);
		t.join(5000);
		assertEquals("3", ctx.getResult());

		// A late answer to a call that timed out is not taken for the next call
		postJS(ctx, sw, "4").join(5000);
		assertFalse(ctx.hasResult());
		t = postJS(ctx, sw, "5");
		// The late answer for call 2 arrives while call 3 is waiting, and it is dropped.
		ctx.mInterface.setValue("4", 2);
		assertFalse(ctx.hasResult());
		ctx.mInterface.setValue("5", 3);
		t.join(5000);
		assertEquals("5", ctx.getResult());

		ctx.finish();
		assertTrue(sw.wasDestroyCalled());
		assertNull(ctx.mWebView);
	}
}
