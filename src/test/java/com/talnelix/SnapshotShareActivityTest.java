/*
 * Drives SnapshotShareActivity under Robolectric. Each test writes a small JPEG into the app's
 * external files directory and starts the activity on it with a subject, a message and a
 * global13required flag. It then clicks views found by resource name and checks dialogs, view
 * visibility, the started chooser intent and whether the file survives. Age answers come either
 * through the dialog or from values written straight into AgeCheck's preferences. The jpeg field
 * holds the file made by the latest start call, so checks after a second start refer to the new
 * file.
 */
package com.talnelix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SnapshotShareActivityTest {
	File jpeg;

	/**
	 * Makes a fresh temp JPEG on every call and overwrites jpeg. setup() takes the activity
	 * through create, start and resume, so its views exist before any click. The bitmap is 8 by 6,
	 * and the save test checks the 8 as the drawable's intrinsic width.
	 */
	SnapshotShareActivity start(boolean global13) throws Exception {
		jpeg = File.createTempFile("snap", ".jpg", RuntimeEnvironment.getApplication().getExternalFilesDir(null));
		try (FileOutputStream out = new FileOutputStream(jpeg)) {
			Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SnapshotShareActivity.class)
				.putExtra("snapshotfilename", jpeg.getPath()).putExtra("subject", "Subj").putExtra("message", "Msg")
				.putExtra("global13required", global13);
		return Robolectric.buildActivity(SnapshotShareActivity.class, i).setup().get();
	}

	/**
	 * Marks the age check as already answered, so the next share click goes straight to the
	 * allow-or-refuse decision. commit() writes synchronously, so the values are in place before
	 * that click.
	 */
	static void age(Activity a, boolean over13, boolean us) {
		AgeCheck.getPreferences(a).edit().putBoolean("has_checked", true).putBoolean("is_over_13", over13).putBoolean("is_us", us).commit();
	}

	@Test
	public void showsTheSnapshotAndSavesIt() throws Exception {
		SnapshotShareActivity a = start(false);
		// The snapshot is expected as the first child of mShareChildView.
		ImageView image = (ImageView) a.mShareChildView.getChildAt(0);
		assertEquals(8, image.getDrawable().getIntrinsicWidth());
		view(a, "erSaveButton").performClick();
		assertEquals(View.VISIBLE, view(a, "erSharePleaseWait").getVisibility());
		// The media scanner answers from its own thread
		long end = System.currentTimeMillis() + 10000;
		// Polls every 10 ms for up to 10 seconds. idle() runs work posted to the main looper from
		// the scanner's thread; without it the posted visibility changes would never apply.
		while (view(a, "erSaved").getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(View.VISIBLE, view(a, "erSaved").getVisibility());
		assertEquals(View.GONE, view(a, "erSaveButton").getVisibility());
		assertEquals(View.GONE, view(a, "erSharePleaseWait").getVisibility());
		// After a save, leaving must keep the file.
		a.onBackPressed();
		assertTrue(jpeg.exists());

		// Back without save or share deletes the snapshot
		a = start(false);
		a.onBackPressed();
		assertFalse(jpeg.exists());
	}

	@Test
	public void shareAsksTheAgeThenSendsTheImage() throws Exception {
		SnapshotShareActivity a = start(false);
		click(a, "erShareButton");
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Age Check", shadowOf(d).getTitle());
		// Nothing is started before the age dialog is answered.
		assertNull(shadowOf(a).getNextStartedActivity());
		// OK with today's date and outside the US: under 13, allowed without global13required
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the OK click before the chooser is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertShared(a);
		a.onBackPressed();
		// A share also keeps the snapshot when leaving.
		assertTrue(jpeg.exists());
	}

	@Test
	public void under13IsRefusedInTheUSOrWithGlobal13Required() throws Exception {
		// Three cases: under 13 in the US is refused without the flag; under 13 outside the US is
		// refused with the flag; over 13 with the flag shares.
		SnapshotShareActivity a = start(false);
		age(a, false, true);
		assertRefused(a);
		a = start(true);
		age(a, false, false);
		assertRefused(a);
		// Overwrites the same activity's preferences, so the second refusal is followed by a
		// success on that activity.
		age(a, true, false);
		click(a, "erShareButton");
		assertShared(a);
	}

	void assertRefused(SnapshotShareActivity a) {
		// Clears earlier dialogs so the latest alert dialog is the one raised by this click.
		ShadowAlertDialog.reset();
		click(a, "erShareButton");
		assertEquals("Sorry People", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	void assertShared(SnapshotShareActivity a) {
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.parse("file://" + jpeg.getPath()), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("Subj", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Msg", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	/**
	 * Resolves the id from its name at run time, so these tests need no generated R class for
	 * com.talnelix.
	 */
	static View view(Activity a, String name) {
		return a.findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName()));
	}

	/**
	 * Idles the main looper after the click so dialogs and started activities posted by the
	 * handler exist before the caller checks them.
	 */
	static void click(Activity a, String name) {
		view(a, name).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
