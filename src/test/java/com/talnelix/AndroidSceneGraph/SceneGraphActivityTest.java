/*
 * Tests SceneGraphActivity and its SceneGraph: which module the launch intent picks, when modules
 * are created, how back and the left button close after a frame, what each launchUrl action code
 * opens, the package broadcasts, snapshot rotation, toolbar updates, and the calendar, contact,
 * GIF and text-entry requests. start() builds a fresh activity on each call; next() and
 * lastBroadcast() idle the main looper before reading what was started or sent, and frame() draws
 * one frame by calling the renderer directly.
 */
package com.talnelix.AndroidSceneGraph;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.ContactsContract.Intents.Insert;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.talnelix.SaveToDevice;
import com.talnelix.SnapshotShareActivity;
import com.talnelix.VideoDisplay;
import com.talnelix.module.Module;
import com.talnelix.module.Standard;
import com.talnelix.module.Zapcode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SceneGraphActivityTest {
	SceneGraphActivity a;
	SceneGraph f;

	void start(Intent i) {
		a = Robolectric.buildActivity(SceneGraphActivity.class, i).setup().get();
		f = a.sceneGraph;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	Intent next() {
		idle();
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Takes the newest broadcast; with none sent, the get fails with an index error.
	 */
	Intent lastBroadcast() {
		idle();
		List<Intent> l = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		return l.get(l.size() - 1);
	}

	/**
	 * Calls onDrawFrame on the test thread with a null GL, then idles so whatever the frame posted
	 * to the main thread runs.
	 */
	void frame() {
		GLSurfaceView.Renderer r = f.surface.mRenderer;
		r.onDrawFrame(null);
		idle();
	}

	/**
	 * Counts create() calls; volatile because a module set while running is created on the GL
	 * thread while the test thread polls the count.
	 */
	static class Counting extends Module {
		volatile int created;

		@Override
		public void create() {
			created++;
		}
	}

	@Test
	public void opensWithModuleFromExtrasAndBarColour() {
		// The bar colour used when no barcolor extra is given.
		int magenta = Color.rgb(0xA8, 0x1D, 0xA8);
		start(new Intent());
		// An intent with no extras picks Zapcode.
		assertTrue(f.module instanceof Zapcode);
		assertEquals(magenta, f.barColor);
		assertNotNull(f.getView());
		assertSame(a, f.activity);
		assertNotNull(f.surface.getParent());
		// The info button opens the help pages.
		f.infoButton.performClick();
		assertEquals(HowToUseActivity.class.getName(), next().getComponent().getClassName());

		start(new Intent().putExtra("barcolor", Color.BLUE));
		assertTrue(f.module instanceof Zapcode);
		assertEquals(Color.BLUE, f.barColor);

		// The packagename and packagesdirectory extras pick Standard, and the bar colour falls
		// back to the default.
		start(new Intent().putExtra("packagename", "pk").putExtra("packagesdirectory", "http://127.0.0.1/p"));
		assertTrue(f.module instanceof Standard);
		assertEquals(magenta, f.barColor);
	}

	@Test
	public void moduleCreatedOnceInBeginThenOnGlThreadWhenSet() throws Exception {
		// Only create() runs at first, so a module can be set before the activity starts.
		ActivityController<SceneGraphActivity> c = Robolectric.buildActivity(SceneGraphActivity.class).create();
		a = c.get();
		f = a.sceneGraph;
		Counting first = new Counting(), second = new Counting();
		f.setModule(first);
		// Setting a module before start does not create it; start-up then creates it exactly once.
		assertEquals(0, first.created);
		c.start().postCreate(null).resume().visible();
		idle();
		assertNotNull(f.surface);
		assertEquals(1, first.created);

		// Once the activity is running, a new module is created on another thread, so the test
		// polls for up to five seconds; the first module is not created again.
		f.setModule(second);
		long deadline = System.currentTimeMillis() + 5000;
		while (second.created == 0 && System.currentTimeMillis() < deadline)
			Thread.sleep(10);
		assertEquals(1, second.created);
		assertEquals(1, first.created);

		// Rescanning to a zap link switches back to a Zapcode module.
		f.rescanToLink("zap://x");
		assertTrue(f.module instanceof Zapcode);
	}

	@Test
	public void backAndLeftButtonCloseAfterNextFrame() {
		start(null);
		// Back only requests the close: the activity stays open until one frame has been drawn.
		a.onBackPressed();
		idle();
		assertFalse(a.isFinishing());
		frame();
		assertTrue(a.isFinishing());

		start(null);
		final int[] calls = {0};
		// With a handler set, a left button tap runs it once after the next frame instead of
		// closing.
		f.setOnLeftMenuButton(-1, new SceneGraph.OnLeftMenuButton() {
			public void onLeftMenuButton() {
				calls[0]++;
			}
		});
		View left = ((ViewGroup) f.actionBar).getChildAt(0);
		left.performClick();
		frame();
		assertEquals(1, calls[0]);
		assertFalse(a.isFinishing());
		// Clearing the handler makes the left button act like back: the close waits for a frame.
		f.setOnLeftMenuButton(-1, null);
		left.performClick();
		idle();
		assertFalse(a.isFinishing());
		frame();
		assertTrue(a.isFinishing());
	}

	@Test
	public void launchUrlActionCodes() {
		start(null);
		// Codes 1 and 4 both open the URL in a viewer.
		for (int code : new int[] {1, 4}) {
			f.launchUrl(code, "http://127.0.0.1/x");
			Intent i = next();
			assertEquals(Intent.ACTION_VIEW, i.getAction());
			assertEquals("http://127.0.0.1/x", i.getDataString());
		}
		// Code 2 plays the URL as given; code 6 treats it as a base and appends streaming.mp4, so
		// base becomes base/streaming.mp4.
		f.launchUrl(2, "v.mp4");
		Intent i = next();
		assertEquals(VideoDisplay.class.getName(), i.getComponent().getClassName());
		assertEquals("v.mp4", i.getStringExtra("videourl"));
		f.launchUrl(6, "base");
		i = next();
		assertEquals(VideoDisplay.class.getName(), i.getComponent().getClassName());
		assertEquals("base/streaming.mp4", i.getStringExtra("videourl"));
		// Code 5 hands the URL to SaveToDevice.
		f.launchUrl(5, "http://127.0.0.1/f.png");
		i = next();
		assertEquals(SaveToDevice.class.getName(), i.getComponent().getClassName());
		assertEquals("http://127.0.0.1/f.png", i.getStringExtra("url"));
		// Code 7 broadcasts the text as a host message instead of starting an activity.
		f.launchUrl(7, "hello");
		i = lastBroadcast();
		assertEquals(SceneGraph.ACTION_HOST_MESSAGE, i.getAction());
		assertEquals("hello", i.getStringExtra(SceneGraph.EXTRA_HOST_MESSAGE));
		// Code 8 and code 3 with other text start nothing; code 3 finishes the activity for the
		// closepackage text.
		f.launchUrl(8, "x");
		f.launchUrl(3, "other");
		assertNull(next());
		assertFalse(a.isFinishing());
		f.launchUrl(3, "closepackage:now");
		assertTrue(a.isFinishing());
	}

	@Test
	public void packageBroadcasts() {
		start(null);
		// Each package event is reported as a broadcast; a loaded package carries its deep link
		// and metadata URL as extras.
		f.onNoPackage();
		assertEquals(SceneGraph.ACTION_NO_PACKAGE, lastBroadcast().getAction());
		f.onPackageLoaded("deep", "meta");
		Intent i = lastBroadcast();
		assertEquals(SceneGraph.ACTION_PACKAGE_LOADED, i.getAction());
		assertEquals("deep", i.getStringExtra(SceneGraph.EXTRA_PACKAGE_LOADED_DEEP_LINK));
		assertEquals("meta", i.getStringExtra(SceneGraph.EXTRA_PACKAGE_LOADED_METADATA_URL));
	}

	@Test
	public void saveSnapshotRotations() {
		start(null);
		// A 3 by 2 image at 4 bytes per pixel; pixel p gets grey level p*50 in its first three
		// bytes, so pixel 5 is 250.
		byte[] img = new byte[3 * 2 * 4];
		for (int p = 0; p < 6; p++)
			img[p * 4] = img[p * 4 + 1] = img[p * 4 + 2] = (byte) (p * 50);
		// source rows 012/345, read back row by row in grey levels of 50
		String[] expected = {"251403", "012345", "304152", "543210"};
		// Each rotation constant, 0 to 3, indexes its expected string.
		for (int r = Surface.ROTATION_0; r <= Surface.ROTATION_270; r++) {
			// Each call writes a snapshot file and starts the share activity with subject, message
			// and both flags as extras.
			f.saveSnapshot(img, 3, 2, r, "s", "m", true, false);
			Intent i = next();
			assertEquals(SnapshotShareActivity.class.getName(), i.getComponent().getClassName());
			String name = i.getStringExtra("snapshotfilename");
			assertTrue(new File(name).isFile());
			assertEquals("s", i.getStringExtra("subject"));
			assertEquals("m", i.getStringExtra("message"));
			assertTrue(i.getBooleanExtra("socialenabled", false));
			assertFalse(i.getBooleanExtra("global13required", true));
			Bitmap b = BitmapFactory.decodeFile(name);
			// ROTATION_0 and 180 come out turned to 2 by 3, while 90 and 270 keep 3 by 2;
			// ROTATION_0 gives rows 25/14/03, 90 leaves 012/345, 180 gives 30/41/52 and 270 gives
			// 543/210.
			boolean swap = r == Surface.ROTATION_0 || r == Surface.ROTATION_180;
			assertEquals(swap ? 2 : 3, b.getWidth());
			assertEquals(swap ? 3 : 2, b.getHeight());
			StringBuilder sb = new StringBuilder();
			for (int y = 0; y < b.getHeight(); y++)
				for (int x = 0; x < b.getWidth(); x++)
					sb.append((Color.red(b.getPixel(x, y)) + 25) / 50);
			assertEquals(expected[r], sb.toString());
		}
	}

	@Test
	public void toolbarRescanAndMultiTouch() {
		start(null);
		// Toolbar changes take effect only after an idle, so each update is followed by one.
		f.updateRescan(true);
		idle();
		assertEquals(View.GONE, f.rescanButton.getVisibility());
		f.updateRescan(false);
		idle();
		assertEquals(View.VISIBLE, f.rescanButton.getVisibility());

		// The two colour arguments become the toolbar's gradient from red to green, while the
		// action bar keeps barColor.
		f.updateToolbar(true, true, false, true, true, true, Color.RED, Color.GREEN, 0);
		idle();
		assertEquals(View.GONE, f.photoButton.getVisibility());
		assertEquals(View.VISIBLE, f.switchCameraButton.getVisibility());
		assertArrayEquals(new int[] {Color.RED, Color.GREEN}, ((GradientDrawable) f.toolbar.getBackground()).getColors());
		assertEquals(f.barColor, ((ColorDrawable) f.actionBar.getBackground()).getColor());
		f.updateToolbar(false, false, true, false, false, false, 0, 0, 0);
		idle();
		assertEquals(View.VISIBLE, f.photoButton.getVisibility());
		assertEquals(View.GONE, f.switchCameraButton.getVisibility());

		// hasMultiTouch follows the distinct multitouch system feature.
		String feature = "android.hardware.touchscreen.multitouch.distinct";
		shadowOf(a.getPackageManager()).setSystemFeature(feature, true);
		assertTrue(f.hasMultiTouch());
		shadowOf(a.getPackageManager()).setSystemFeature(feature, false);
		assertFalse(f.hasMultiTouch());
	}

	@Test
	public void calendarContactGifAndEditText() {
		start(null);
		// Begin and end times pass through as given; the text arguments go to the title,
		// eventLocation, description and rrule extras.
		f.addToCalendar(1000, 2000, true, "t", "l", "d", "FREQ=DAILY");
		Intent i = next();
		assertEquals(Intent.ACTION_INSERT, i.getAction());
		assertEquals(CalendarContract.Events.CONTENT_URI, i.getData());
		assertEquals(1000, i.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
		assertEquals(2000, i.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
		assertTrue(i.getBooleanExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false));
		assertEquals("t l d FREQ=DAILY", i.getStringExtra("title") + " " + i.getStringExtra("eventLocation")
				+ " " + i.getStringExtra("description") + " " + i.getStringExtra("rrule"));

		// Single letters mark the arguments so each field's source shows: NAME, EMAIL, PHONE,
		// SECONDARY_PHONE and NOTES give a, d, j, h and r; the data rows then give b, k, c, then
		// l, m, n, i, o, then q.
		f.addContact("a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r");
		i = next();
		assertEquals(Insert.ACTION, i.getAction());
		String got = i.getStringExtra(Insert.NAME) + i.getStringExtra(Insert.EMAIL) + i.getStringExtra(Insert.PHONE)
				+ i.getStringExtra(Insert.SECONDARY_PHONE) + i.getStringExtra(Insert.NOTES);
		ArrayList<ContentValues> data = i.getParcelableArrayListExtra(Insert.DATA);
		// given, middle, family name; street, city, region, postcode, country; website
		for (ContentValues v : data)
			for (String k : new String[] {"data2", "data5", "data3", "data4", "data7", "data8", "data9", "data10", "data1"})
				if (v.containsKey(k))
					got += v.getAsString(k);
		assertEquals("adjhrbkclmnioq", got);

		// Frames file, 4 by 3, two frames with their times; the last flag arrives as
		// global13required.
		f.saveGif("frames.dat", 4, 3, 2, new int[] {10, 20}, "s", "m", false, true);
		i = next();
		assertEquals("com.talnelix.GifShareActivity", i.getComponent().getClassName());
		assertEquals("frames.dat", i.getStringExtra("gifdata"));
		assertEquals(4, i.getIntExtra("width", 0));
		assertEquals(3, i.getIntExtra("height", 0));
		assertEquals(2, i.getIntExtra("totalframes", 0));
		assertArrayEquals(new int[] {10, 20}, i.getIntArrayExtra("frametimes"));
		assertTrue(i.getBooleanExtra("global13required", false));

		// The dialog appears only after an idle; its view is the EditText holding the initial
		// text.
		f.editText("T", "M", "pre", 1, false);
		idle();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("TM", "" + shadowOf(d).getTitle() + shadowOf(d).getMessage());
		EditText e = (EditText) shadowOf(d).getView();
		assertEquals("pre", e.getText().toString());
		e.setText("typed");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(d.isShowing());
	}
}
