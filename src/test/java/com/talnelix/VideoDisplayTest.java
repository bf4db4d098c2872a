/*
 * Starts VideoDisplay with a videourl extra and checks that its VideoView is given that URI and
 * started while the progress view is visible. It then fires the recorded OnPreparedListener by
 * hand and expects the progress view to be hidden. Robolectric's VideoView shadow only records the
 * URI and state, so the loopback URL is never fetched.
 */
package com.talnelix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.VideoView;

import com.cydevan.fusion.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoDisplayTest {
	@Test
	public void playsUrlAndHidesProgressOncePrepared() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), VideoDisplay.class)
				.putExtra("videourl", "http://127.0.0.1/clip.mp4");
		VideoDisplay a = Robolectric.buildActivity(VideoDisplay.class, i).setup().get();
		VideoView v = (VideoView) a.findViewById(R.id.erVideoView);
		View progress = a.findViewById(R.id.erVideoProgress);
		assertEquals("http://127.0.0.1/clip.mp4", shadowOf(v).getVideoURIString());
		assertEquals(ShadowVideoView.START, shadowOf(v).getCurrentVideoState());
		assertEquals(View.VISIBLE, progress.getVisibility());
		// Passes null as the MediaPlayer, so the listener under test must not rely on its
		// argument.
		shadowOf(v).getOnPreparedListener().onPrepared(null);
		assertEquals(View.GONE, progress.getVisibility());
	}
}
