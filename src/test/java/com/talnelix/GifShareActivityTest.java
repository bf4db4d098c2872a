/*
 * Runs the GIF share screen end to end under Robolectric. start writes a small frame file,
 * launches the activity with its extras, waits until the please-wait view is gone, and then marks
 * the age check as passed. An upload server class, loaded by name on port 0, receives uploads, and
 * uploadTo writes its address into the app metadata under the upload-URL key so the upload goes
 * there. waitFor pumps the main looper and sleeps in 10 ms steps for up to 10 seconds while
 * background work runs. Tests cover saving versus deleting on back, one upload whose link is
 * reused, and the error dialog when nothing is listening.
 */
package com.talnelix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GifShareActivityTest {
	/**
	 * The output is expected to equal these input bytes, so conversion is checked with a byte
	 * compare.
	 */
	static final byte[] FRAMES = "GIF89a frames".getBytes();
	Application app = RuntimeEnvironment.getApplication();
	Object server;

	@Before
	public void setUp() throws Exception {
		SceneGraph.initialize(app, "test");
		// The class is in the default package and is reached only through reflection; port 0 lets
		// the system pick a free port, which port() reads back.
		server = Class.forName("ShareServer").getConstructor(int.class).newInstance(0);
	}

	@After
	public void tearDown() throws Exception {
		server.getClass().getMethod("stop").invoke(server);
	}

	int port() throws Exception {
		return (Integer) server.getClass().getMethod("getPort").invoke(server);
	}

	void uploadTo(int port) throws Exception {
		// Edits the package info the shadow keeps, then reads it back through the package manager
		// to confirm the code under test will see the new URL.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
				.putString(GifUploadTask.META_UPLOAD_URL, "http://127.0.0.1:" + port + "/");
		assertEquals("http://127.0.0.1:" + port + "/", app.getPackageManager().getApplicationInfo(app.getPackageName(),
				PackageManager.GET_META_DATA).metaData.getString(GifUploadTask.META_UPLOAD_URL));
	}

	GifShareActivity start() throws Exception {
		File data = File.createTempFile("frames", ".dat", app.getCacheDir());
		Files.write(data.toPath(), FRAMES);
		Intent i = new Intent(app, GifShareActivity.class).putExtra("gifdata", data.getPath()).putExtra("width", 4)
				.putExtra("height", 3).putExtra("totalframes", 2).putExtra("frametimes", new int[] {10, 20});
		GifShareActivity a = Robolectric.buildActivity(GifShareActivity.class, i).setup().get();
		// Waits for conversion to finish before the test touches any views.
		waitFor(() -> view(a, "erSharePleaseWait").getVisibility() == View.GONE);
		// Marks the age check as done and passed before any share button is pressed.
		AgeCheck.getPreferences(a).edit().putBoolean("has_checked", true).putBoolean("is_over_13", true).commit();
		return a;
	}

	@Test
	public void convertsAndSaves() throws Exception {
		GifShareActivity a = start();
		assertArrayEquals(FRAMES, Files.readAllBytes(new File(a.outputPath).toPath()));
		WebView gif = (WebView) a.mShareChildView.getChildAt(0);
		// The WebView loads the GIF straight from the output file.
		assertEquals("file://" + a.outputPath, shadowOf(gif).getLastLoadedUrl());
		SnapshotShareActivityTest.click(a, "erSaveButton");
		waitFor(() -> view(a, "erSaved").getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, view(a, "erSaveButton").getVisibility());
		// Back after a save keeps the file; the second run below backs out without saving, and its
		// file is gone.
		a.onBackPressed();
		assertTrue(new File(a.outputPath).exists());

		// Back without saving deletes the GIF
		GifShareActivity b = start();
		b.onBackPressed();
		assertFalse(new File(b.outputPath).exists());
	}

	@Test
	public void sharesTheUploadedLinkOnceAndReusesTheCode() throws Exception {
		uploadTo(port());
		GifShareActivity a = start();
		ProgressBar bar = (ProgressBar) view(a, "erShareProgressBar");
		a.mMessage = "Look";
		// Pressing share shows the progress holder at once; the chooser only arrives after the bar
		// has reached 100.
		view(a, "erShareButton").performClick();
		assertEquals(View.VISIBLE, view(a, "erShareProgressBarHolder").getVisibility());
		Intent[] chooser = new Intent[1];
		waitFor(() -> (chooser[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(100, bar.getProgress());
		assertEquals(View.GONE, view(a, "erSharePleaseWait").getVisibility());
		String text = ((Intent) chooser[0].getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("Look https://p.share.example/"));
		// The share code is the last path segment of the link, and the upload server returns the
		// same bytes under that code.
		String code = text.substring(text.lastIndexOf('/') + 1);
		assertEquals(a.shareCode, code);
		try (InputStream in = new URL("http://127.0.0.1:" + port() + "/" + code).openStream()) {
			assertArrayEquals(FRAMES, in.readAllBytes());
		}

		// The second share starts at once with the same code, without a new upload
		view(a, "erShareButton").performClick();
		// No waitFor here: the click must start the chooser synchronously.
		Intent again = shadowOf(a).getNextStartedActivity();
		assertEquals(text, ((Intent) again.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(View.GONE, view(a, "erSharePleaseWait").getVisibility());
	}

	@Test
	public void failedUploadShowsTheError() throws Exception {
		int closed;
		// Binding a socket and closing it again yields a loopback port with nothing listening, so
		// the upload cannot connect.
		try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
			closed = s.getLocalPort();
		}
		uploadTo(closed);
		GifShareActivity a = start();
		view(a, "erShareButton").performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Unable to Share", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// The failure shows the dialog, starts no chooser and leaves uploadReady false.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(a.uploadReady);
	}

	static View view(Activity a, String name) {
		return SnapshotShareActivityTest.view(a, name);
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
