/*
 * Each activity in the chain is built with the launch intent it was given and driven until it
 * starts another, finishes, or five seconds pass.
 */
package com.cydevan.angrybirdsstella.o4.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: starts the manifest's launcher activity as the system would, follows
 * each activity it opens, and prints the one that ends on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void launch() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity onScreen = null;
		while (intent != null) {
			onScreen = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			System.out.println("Started " + onScreen.getClass().getName());
			// Polls every 20 ms, running the main looper's queued tasks so that work posted by the
			// activity can start the next one; an activity that simply stays open ends the chain
			// once the deadline passes.
			long deadline = System.currentTimeMillis() + 5000;
			intent = null;
			while (intent == null && !onScreen.isFinishing() && System.currentTimeMillis() < deadline) {
				shadowOf(Looper.getMainLooper()).idle();
				intent = shadowOf(onScreen).getNextStartedActivity();
				Thread.sleep(20);
			}
			// Covers an activity that finished during setup, when the loop body never ran, and a
			// start made after the last poll.
			if (intent == null) {
				intent = shadowOf(onScreen).getNextStartedActivity();
			}
		}
		System.out.println("On screen: " + onScreen.getClass().getName());
	}
}
