/*
 * Tests App as the game host: after setup it publishes itself and a RelativeLayout root whose
 * first child is a GLSurfaceView through Globals, runs tasks on the render thread, and reports AR
 * support from the camera system feature.
 */
package com.cydevan.fusion;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talnelix.AndroidSceneGraph.SceneGraphActivity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	/**
	 * Every test gets a fully set-up App; close() then takes it through pause, stop and destroy.
	 */
	private final ActivityController<App> controller = Robolectric.buildActivity(App.class).setup();
	private final App app = controller.get();

	@After
	public void close() {
		controller.pause().stop().destroy();
	}

	@Test
	public void appSetsGlobalsAndRunsTasksOnTheGlThread() throws Exception {
		assertSame(app, Globals.getActivity());
		ViewGroup root = Globals.getRootViewGroup();
		assertTrue(root instanceof RelativeLayout);
		assertTrue(root.getChildAt(0) instanceof GLSurfaceView);
		// The root must be the first child of the window's content view, not just any view in it.
		assertSame(root, ((ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0));

		// The task runs on another thread, so its thread name comes back through a one-slot array,
		// and the latch signals completion; await gives up after ten seconds.
		final String[] thread = new String[1];
		final CountDownLatch done = new CountDownLatch(1);
		Globals.runOnGLThread(() -> {
			thread[0] = Thread.currentThread().getName();
			done.countDown();
		});
		assertTrue(done.await(10, TimeUnit.SECONDS));
		// GLSurfaceView names its render thread GLThread followed by a number; the name is also
		// the failure message.
		assertTrue(thread[0], thread[0].startsWith("GLThread"));
	}

	@Test
	public void arEntryPointsNeedTheCameraAndOpenTheSceneGraph() {
		// isSupported follows the camera system feature, checked with it off and then on.
		shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.camera", false);
		assertFalse(VelvaroController.isSupported());
		shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.camera", true);
		assertTrue(VelvaroController.isSupported());

		VelvaroController.startComponent();
		assertEquals(SceneGraphActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
