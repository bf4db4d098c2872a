/*
 * Tests the countdown label added to a layout: it shows the whole seconds left, starting at 3s,
 * and when it reaches 0s or is tapped it starts StartActivity and finishes its host activity.
 */
package com.cydevan.angrybirdsstella.o4.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.cydevan.angrybirdsstella.o4.app.StartActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CountDownViewTest {
	private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
	private final RelativeLayout root = new RelativeLayout(host);
	private final CountDownView view;

	public CountDownViewTest() {
		host.setContentView(root);
		view = CountDownView.add2Layout(host, root);
		// Runs work posted while the view was added, so the first text and parent are in place
		// before a test reads them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void assertOpenedPstart() {
		Intent next = shadowOf(host).getNextStartedActivity();
		assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(host.isFinishing());
	}

	@Test
	public void countdownOpensPstartActivityWhenItEnds() {
		assertSame(root, view.getParent());
		assertEquals("3s", view.getText().toString());
		// At 2.9 s into the 3 s count the label reads 1s, and nothing has been started yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertEquals("1s", view.getText().toString());
		assertNull(shadowOf(host).getNextStartedActivity());
		assertFalse(host.isFinishing());

		// Another 200 ms brings the total to 3.1 s, past the end: the label shows 0s and the start
		// has happened.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("0s", view.getText().toString());
		assertOpenedPstart();
	}

	@Test
	public void tapOpensPstartActivityAtOnce() {
		assertTrue(view.performClick());
		assertOpenedPstart();
		// The countdown stopped: it opens nothing more
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNull(shadowOf(host).getNextStartedActivity());
	}
}
