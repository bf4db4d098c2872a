package com.cydevan.fusion;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

/**
 * The game's host screen as the Java side sees it. App sets these in its onCreate.
 */
public class Globals {
	private static Activity activity = null;
	private static ViewGroup rootViewGroup = null;
	private static GLSurfaceView glView = null;

	static void set(Activity hostActivity, ViewGroup root, GLSurfaceView view) {
		activity = hostActivity;
		rootViewGroup = root;
		glView = view;
	}

	public static Activity getActivity() {
		return activity;
	}

	public static ViewGroup getRootViewGroup() {
		return rootViewGroup;
	}

	/**
	 * Queues the task on the GL view's render thread, where the native side expects its callbacks.
	 */
	public static void runOnGLThread(Runnable task) {
		glView.queueEvent(task);
	}
}
