/*
 * Runs the save-to-device activity against the downloader test's local server and a fake media
 * provider registered under the "media" authority. open launches the activity with a url extra.
 * save waits for the "Saving..." label and finds the single saved file in external storage by its
 * name prefix. endsIn waits for a newer alert dialog, checks its title and clicks a button. Tests
 * cover the saved file's name, contents and media scan, how the extension follows the URL, a scan
 * that returns no uri, an unparseable URL, exhausted retries, a URL the client rejects and storage
 * that cannot be written.
 */
package com.talnelix;

import static com.talnelix.FileDownloaderTest.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SaveToDeviceTest {
	/** The media provider's scan: answers `result` as the file's content uri. */
	public static class Media extends ContentProvider {
		/**
		 * Stays null unless a test sets it, in which case the scan hands back no uri.
		 */
		volatile Uri result;
		volatile String scanned;

		/**
		 * Records the method and argument it was called with and returns result under
		 * EXTRA_STREAM.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			scanned = method + " " + arg;
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, result);
			return b;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri u) {
			return null;
		}

		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	FileDownloaderTest.Srv srv;
	Media media;

	@Before
	public void start() throws Exception {
		srv = new FileDownloaderTest.Srv();
		// Registers the provider for the "media" authority, so calls to that authority reach this
		// instance.
		media = Robolectric.setupContentProvider(Media.class, "media");
	}

	@After
	public void stop() {
		srv.http.stop(0);
	}

	SaveToDevice open(String url) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SaveToDevice.class).putExtra("url", url);
		return Robolectric.buildActivity(SaveToDevice.class, i).setup().get();
	}

	/** Waits for a dialog after `prev`, checks its title and clicks `button`. */
	static AlertDialog endsIn(AlertDialog prev, String title, int button) {
		// Comparing with prev by identity lets a test wait for the next dialog even when an
		// earlier one with the same title is still the latest.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != prev);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(d).getTitle().toString());
		d.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return d;
	}

	/** Waits until the download is done; returns the saved file. */
	File save(SaveToDevice a) {
		TextView label = a.findViewById(com.cydevan.fusion.R.id.erSaveLabel);
		await(() -> "Saving...".contentEquals(label.getText()));
		// Exactly one file with the prefix must exist; extensionComesFromUrl deletes each file so
		// that the next case again finds one.
		File[] f = Environment.getExternalStorageDirectory().listFiles((d, n) -> n.startsWith("Velvaro-Saved-"));
		assertEquals(1, f.length);
		return f[0];
	}

	@Test
	public void savesScansAndEndsInSaved() throws Exception {
		media.result = Uri.parse("content://media/external/images/media/1");
		SaveToDevice a = open(srv.url("/pic.jpg"));
		File f = save(a);
		// The name is the prefix, then digits and dashes, then the extension.
		assertTrue(f.getName().matches("Velvaro-Saved-[-0-9]+\\.jpg"));
		assertArrayEquals(FileDownloaderTest.Srv.BODY, Files.readAllBytes(f.toPath()));
		assertEquals(100, ((ProgressBar) a.findViewById(com.cydevan.fusion.R.id.erSaveProgress)).getProgress());
		endsIn(null, "Saved!", DialogInterface.BUTTON_NEGATIVE);
		// The scan is requested with the file's canonical path.
		assertEquals("scan_file " + f.getCanonicalPath(), media.scanned);
		assertTrue(a.isFinishing());
	}

	@Test
	public void extensionComesFromUrl() {
		// The extension is taken from the path and not the query, is lowercased, and falls back to
		// .mp4 when the path has none.
		String[][] cases = {{"/a.jpg?x=b.png", ".jpg"}, {"/p.PNG", ".png"}, {"/g.gif", ".gif"},
				{"/v.m4v", ".m4v"}, {"/clip?id=7", ".mp4"}};
		for (String[] c : cases) {
			File f = save(open(srv.url(c[0])));
			assertTrue(c[0] + " " + f, f.getName().endsWith(c[1]));
			assertTrue(f.delete());
		}
	}

	@Test
	public void unsupportedScanEndsInItsDialog() {
		SaveToDevice a = open(srv.url("/v.m4v"));
		endsIn(null, "Unsupported File", DialogInterface.BUTTON_NEGATIVE);
		assertTrue(a.isFinishing());
	}

	@Test
	public void invalidUrlEndsInItsDialog() {
		SaveToDevice a = open("not a url");
		endsIn(null, "Invalid URL", DialogInterface.BUTTON_NEGATIVE);
		assertTrue(a.isFinishing());
		// An unparseable URL never reaches the server.
		assertEquals(0, srv.hits.get());
	}

	@Test
	public void failedDownloadOffersRetryAndCancel() {
		srv.failures = Integer.MAX_VALUE;
		SaveToDevice a = open(srv.url("/pic.jpg"));
		// Retry restarts the download, which fails again, so the server sees two full runs of
		// maxAttempts requests before cancel finishes the activity.
		AlertDialog d = endsIn(null, "Unable to Download", DialogInterface.BUTTON_POSITIVE);
		assertFalse(a.isFinishing());
		endsIn(d, "Unable to Download", DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2 * a.downloader.maxAttempts, srv.hits.get());
		assertTrue(a.isFinishing());
	}

	@Test
	public void urlTheClientRefusesEndsInFailedDialog() {
		// The client refuses this URL with an unescaped space: the server gets no request, and the
		// downloader ends with status 3.
		SaveToDevice a = open(srv.url("/pics/my photo.jpg"));
		endsIn(null, "Unable to Download", DialogInterface.BUTTON_NEGATIVE);
		assertEquals(3, a.downloader.getStatus());
		assertEquals(0, srv.hits.get());
		assertTrue(a.isFinishing());
	}

	@Test
	public void unwritableFileEndsInUnableToSave() {
		File missing = new File(Environment.getExternalStorageDirectory(), "missing");
		// Pointing external storage at a directory that does not exist makes the write fail after
		// one request; only one dialog is shown and the directory is not created.
		ShadowEnvironment.setExternalStorageDirectory(missing.toPath());
		SaveToDevice a = open(srv.url("/pic.jpg"));
		endsIn(null, "Unable to Save", DialogInterface.BUTTON_NEGATIVE);
		assertTrue(a.isFinishing());
		assertTrue(a.downloader.isFileError());
		assertEquals(3, a.downloader.getStatus());
		assertEquals(1, srv.hits.get());
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertFalse(missing.exists());
	}
}
