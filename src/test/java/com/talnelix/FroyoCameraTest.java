/*
 * Drives the camera wrapper under Robolectric's camera shadow. setUp registers cameras 0 and 1,
 * each with facing equal to its id and orientation 90, and wraps a fresh SurfaceView. Tests run
 * the surface lifecycle through start, which calls surfaceCreated and then surfaceChanged at
 * 640x480. They then check the chosen parameters, the frame buffers, focus retries, turning the
 * camera off and on, switching cameras and the error dialog. params reaches the Parameters object
 * the shadow hands out, so values set on it before start are the ones the wrapper reads when it
 * configures.
 */
package com.talnelix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class FroyoCameraTest {
	Activity activity;
	SurfaceView view;
	FroyoCamera cam;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		SceneGraph.initialize(activity.getApplicationContext(), "test");
		for (int id = 0; id < 2; id++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = id;
			info.orientation = 90;
			ShadowCamera.addCameraInfo(id, info);
		}
		view = new SurfaceView(activity);
		cam = new FroyoCamera(activity, view);
	}

	// The parameters the shadow hands to camera 0 once opened
	Camera.Parameters params() {
		// Releasing at once frees camera 0 for the wrapper to open; the first test's assertSame
		// confirms the wrapper sees this same Parameters instance.
		Camera c = Camera.open(0);
		Camera.Parameters p = c.getParameters();
		c.release();
		return p;
	}

	void start() {
		cam.surfaceCreated(view.getHolder());
		cam.surfaceChanged(view.getHolder(), 0, 640, 480);
	}

	@Test
	public void configuresCameraAndFeedsFrames() {
		Camera.Parameters p = params();
		// Supported values are set as raw parameter strings, and the wrapper's choices are read
		// back from this same object.
		p.set("preview-size-values", "320x240,640x480");
		p.set("scene-mode-values", "auto,action,sports");
		p.set("focus-mode-values", "auto,continuous-picture");
		start();
		assertSame(p, cam.camera.getParameters());
		assertEquals(640, p.getPreviewSize().width);
		// A preview frame takes 1.5 bytes per pixel: 640*480*3/2 = 460800 bytes.
		assertEquals(640 * 480 * 3 / 2, cam.frameBuffers[0].length);
		assertEquals("sports", p.getSceneMode());
		assertEquals("off", p.getFlashMode());
		int[] fps = new int[2];
		p.getPreviewFpsRange(fps);
		// The range is in thousandths of a frame per second, so 10 to 30 fps.
		assertArrayEquals(new int[] { 10000, 30000 }, fps);
		assertEquals("continuous-picture", p.getFocusMode());
		assertEquals(View.VISIBLE, view.getVisibility());
		ShadowCamera sc = shadowOf(cam.camera);
		assertTrue(sc.isPreviewing());
		// Returning a filled buffer must queue it again: the added list grows to three, and its
		// last entry is buffer 1.
		sc.invokePreviewCallback(cam.frameBuffers[1]);
		assertEquals(3, sc.getAddedCallbackBuffers().size());
		assertSame(cam.frameBuffers[1], sc.getAddedCallbackBuffers().get(2));
	}

	@Test
	public void falls320x240AndRetriesAutoFocus() {
		Camera.Parameters p = params();
		// With 640x480 missing, the wrapper picks 320x240 over 800x600, and with no scene-mode
		// list it sets no scene mode.
		p.set("preview-size-values", "320x240,800x600");
		start();
		assertEquals(240, p.getPreviewSize().height);
		assertEquals(320 * 240 * 3 / 2, cam.frameBuffers[0].length);
		assertNull(p.getSceneMode());
		ShadowCamera sc = shadowOf(cam.camera);
		assertTrue(sc.hasRequestedAutoFocus());
		// A failed focus clears the request, and the retry waits on the main looper: not yet after
		// 1400 ms, but made by 1500 ms.
		sc.invokeAutoFocusCallback(false, cam.camera);
		assertFalse(sc.hasRequestedAutoFocus());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
		assertFalse(sc.hasRequestedAutoFocus());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(sc.hasRequestedAutoFocus());
	}

	@Test
	public void enableAndFrontCameraSwitch() {
		start();
		Camera first = cam.camera;
		// Disabling releases and drops the camera and hides the view; enabling reopens it and
		// shows the view again.
		cam.enable(false);
		assertNull(cam.camera);
		assertTrue(shadowOf(first).isReleased());
		assertEquals(View.INVISIBLE, view.getVisibility());
		cam.enable(true);
		assertNotNull(cam.camera);
		assertEquals(View.VISIBLE, view.getVisibility());
		// Switching opens id 1, the camera setUp registered with facing 1 (front).
		cam.useFrontCamera(true);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(cam.isFrontCamera());
		assertNotNull(cam.camera);
	}

	// A camera that another app holds
	@Implements(Camera.class)
	public static class HeldCamera extends ShadowCamera {
		@Implementation
		protected static Camera open(int cameraId) {
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	@Test
	@Config(shadows = HeldCamera.class)
	public void cameraHeldElsewhereShowsDialog() {
		start();
		assertNull(cam.camera);
		// The failed open leaves camera null, keeps the view visible and shows the same titled
		// dialog as a configuration failure.
		assertEquals(View.VISIBLE, view.getVisibility());
		assertEquals("Unsupported Camera", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString());
	}

	@Test
	public void failedConfigurationShowsDialog() {
		// Surface changed before any camera opened: configuring throws
		cam.surfaceChanged(view.getHolder(), 0, 640, 480);
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Unsupported Camera", shadowOf(d).getTitle().toString());
		// The positive button starts a chooser around an email intent and does not finish the
		// activity.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("support@studio.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertFalse(activity.isFinishing());
		// A second failure shows a new dialog; its negative button dismisses it and finishes the
		// activity.
		cam.surfaceChanged(view.getHolder(), 0, 640, 480);
		d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(d.isShowing());
		assertTrue(activity.isFinishing());
	}
}
