/*
 * Each test opens an App, builds a Q form on it and keeps its view; helpers pick day, month and
 * year by list position, send raw touches straight to a view, or tap at a view's position in the
 * window. The tests cover styling and links, the date and age rules for the done button and the
 * gender choice, and that done and close report through Q's overrides and remove the form.
 */
package com.cydevan.skynest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cydevan.fusion.App;
import com.cydevan.fusion.Globals;

import java.time.LocalDate;
import java.time.Period;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The age and gender form as the game's native code drives it inside App: results are recorded by
 * a subclass and then passed on to the native side on the GL thread.
 */
@RunWith(RobolectricTestRunner.class)
public class AgeGenderQueryTest {
	/**
	 * Records the last callback as a string for the asserts, then calls super so the normal
	 * handling still runs.
	 */
	static class Q extends AgeGenderQuery {
		String result;

		Q() {
			super(7);
		}

		@Override
		public void onCompleted(int age, String date, String gender) {
			result = age + " " + date + " " + gender;
			super.onCompleted(age, date, gender);
		}

		@Override
		public void onCancel() {
			result = "cancel";
			super.onCancel();
		}
	}

	App app;
	Q q;
	AgeGenderQueryUI ui;
	/**
	 * date() uses position year minus y, so row 0 stands for this year and row 20 for twenty years
	 * ago.
	 */
	int year = LocalDate.now().getYear();

	@Before
	public void open() {
		app = Robolectric.buildActivity(App.class).setup().get();
		q = new Q();
		// Idles after building the form, so work it posts, such as adding its view to the root,
		// has run before the view is read.
		idle();
		ui = q.view;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	View tagged(String tag) {
		return ui.findViewWithTag("cydevan_agegender_" + tag);
	}

	static void pick(ListView list, int position) {
		list.performItemClick(null, position, position);
	}

	/**
	 * Day is 1-based and goes to position day-1; month is 0-based and used as is; date(31, 11,
	 * year-20) picks rows 30, 11 and 20, which is 31 December twenty years ago.
	 */
	void date(int day, int month, int y) {
		pick(ui.dayListView, day - 1);
		pick(ui.monthListView, month);
		pick(ui.yearListView, year - y);
	}

	/**
	 * Each action is sent as its own event at (0, 0) directly to the view, bypassing the window's
	 * hit testing.
	 */
	static void touch(View v, int... actions) {
		for (int a : actions)
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, 0, 0, 0));
	}

	// A tap sent to the window at the control's place on screen: misses a control that is off screen.
	void tapOnScreen(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// Aims at the view's centre: its window location plus half its width and height.
		for (int a : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
			app.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, a,
					at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0));
		// Runs click handling that was posted to the main thread.
		idle();
	}

	/**
	 * Presses done through raw down and up touches, so the form's own touch handling decides
	 * whether it fires.
	 */
	static void submit(View done) {
		touch(done, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
	}

	// The native callback ran on the GL thread without killing it.
	static void glThreadAlive() throws InterruptedException {
		CountDownLatch ran = new CountDownLatch(1);
		// The latch counts down only if the GL thread still runs queued tasks.
		Globals.runOnGLThread(ran::countDown);
		assertTrue(ran.await(10, TimeUnit.SECONDS));
	}

	@Test
	public void showsStyledFormInAppRootAndOpensLinks() {
		assertSame(Globals.getRootViewGroup(), ui.getParent());
		View root = tagged("rootlayout");
		// The form is already attached but stays invisible until show().
		assertEquals(View.INVISIBLE, root.getVisibility());
		q.setTitleText("Born when?");
		// Colours are given as signed byte channels, red, green and blue first; 0x80 is 128 and -1
		// is 255, so (0, 0x80, -1) is the blue checked below.
		q.setTextColor((byte) 0, (byte) 0x80, (byte) -1, (byte) -1);
		q.setButtonTextColor((byte) -1, (byte) 0, (byte) 0, (byte) -1);
		q.setHighlightColor((byte) 0, (byte) -1, (byte) 0, (byte) -1);
		// Not cancellable: the close button frame is expected to be invisible.
		q.setCancellable(false);
		q.show();
		idle();
		assertEquals(View.VISIBLE, root.getVisibility());
		TextView intro = (TextView) tagged("introduction_text");
		assertEquals("Born when?", intro.getText().toString());
		int blue = Color.rgb(0, 0x80, 0xFF);
		assertEquals(blue, intro.getCurrentTextColor());
		assertEquals(Color.RED, ((TextView) tagged("dob_year_spinner_text")).getCurrentTextColor());
		assertEquals(Color.RED, ((TextView) tagged("done_text")).getCurrentTextColor());
		assertEquals(View.INVISIBLE, tagged("close_button_frame").getVisibility());
		TextView privacy = (TextView) tagged("privacypolicy_text");
		// While pressed, the privacy link takes the highlight colour; on release it goes back to
		// the text colour and the link is opened.
		touch(privacy, MotionEvent.ACTION_DOWN);
		assertEquals(Color.GREEN, privacy.getCurrentTextColor());
		touch(privacy, MotionEvent.ACTION_UP);
		assertEquals(blue, privacy.getCurrentTextColor());
		assertEquals("http://www.studio.example/privacy/",
				shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	@Config(qualifiers = "w640dp-h360dp-land")
	public void doneSendsAgeDateAndGenderAndRemovesForm() throws Exception {
		q.show();
		idle();
		// 31 December twenty years ago is a valid past date, so done turns on.
		date(31, 11, year - 20);
		assertTrue(ui.doneEnabled);
		tagged("female_radio_view").performClick();
		// Tapped through the window, so the terms link must be on screen at this size.
		tapOnScreen(tagged("termsofservice_text"));
		assertEquals("http://www.studio.example/eula",
				shadowOf(app).getNextStartedActivity().getDataString());
		tapOnScreen(ui.doneImage);
		// Whole years from that birth date to today: 19 on every day before 31 December, 20 on
		// that day.
		int age = Period.between(LocalDate.of(year - 20, 12, 31), LocalDate.now()).getYears();
		// The date is sent as year-month-day with two-digit parts, followed by the gender.
		assertEquals(age + " " + (year - 20) + "-12-31 female", q.result);
		idle();
		// The form is removed from its parent only after an idle.
		assertNull(ui.getParent());
		glThreadAlive();
	}

	@Test
	public void impossibleOrFutureDateKeepsDoneOff() {
		// 31 December this year lies in the future except on that day itself, so done is on only
		// when today is that date.
		date(31, 11, year);
		assertEquals(LocalDate.now().equals(LocalDate.of(year, 12, 31)), ui.doneEnabled);
		// 29 February 2000 exists because 2000 is a leap year, so done turns on.
		date(29, 1, 2000);
		assertTrue(ui.doneEnabled);
		// Row year-1900 is 1900, which is not a leap year, so the 29 February pick becomes
		// impossible and done turns off.
		pick(ui.yearListView, year - 1900);
		assertFalse(ui.doneEnabled);
		// Month 3 is April, which has no 31st.
		date(31, 3, 2000);
		assertFalse(ui.doneEnabled);
		// Pressing done while it is off reports nothing and leaves the form attached.
		submit(ui.doneImage);
		idle();
		assertNull(q.result);
		assertSame(Globals.getRootViewGroup(), ui.getParent());
	}

	@Test
	public void genderChoiceOnlyFromThirteen() {
		View gender = tagged("gender_selection");
		// 1 January thirteen years ago means the age is already 13, so the gender choice shows.
		date(1, 0, year - 13);
		assertEquals(View.VISIBLE, gender.getVisibility());
		tagged("male_radio_view").performClick();
		// Row 12 is twelve years ago, age 12: gender hides, and the earlier male pick is dropped,
		// leaving the gender empty in the result.
		pick(ui.yearListView, 12);
		assertEquals(View.INVISIBLE, gender.getVisibility());
		submit(ui.doneImage);
		assertEquals("12 " + (year - 12) + "-01-01 ", q.result);
	}

	@Test
	public void closeWithoutHandleClearsPicksAndDone() {
		// Without a handle, close resets the form instead of cancelling: picks go back to their
		// labels, done and gender go off, and a later done press sends nothing.
		ui.setHandle(null);
		date(1, 0, 2000);
		tagged("close_button_frame").performClick();
		assertFalse(ui.doneEnabled);
		assertEquals("Day", ((TextView) tagged("dob_day_spinner_text")).getText().toString());
		assertEquals(View.INVISIBLE, tagged("gender_selection").getVisibility());
		submit(ui.doneImage);
		assertNull(q.result);
	}

	@Test
	public void closeCancelsAndRemovesForm() throws Exception {
		q.show();
		idle();
		// With the form's own handle, close calls onCancel; the form leaves its parent after an
		// idle, and the GL thread keeps running.
		tagged("close_button_frame").performClick();
		assertEquals("cancel", q.result);
		idle();
		assertNull(ui.getParent());
		glThreadAlive();
	}
}
