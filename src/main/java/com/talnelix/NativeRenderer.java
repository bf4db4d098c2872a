package com.talnelix;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.view.SurfaceView;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer that runs on the GL thread. Each frame it passes queued keys and the touch state to
 * native code.
 */
class NativeRenderer implements GLSurfaceView.Renderer {
	private native static void nativeResize(int w, int h);
	private native static void nativeRender(boolean pressedA, int pointerAX, int pointerAY, boolean pressedB, int pointerBX, int pointerBY);
	private native static void nativeOnPause();
	private native static void nativeOnResume();
	private native static void nativeSurfaceCreated();
	private native static void nativeKeyPress(String character);
	private native static void nativeBackspacePress();
	
	private ArrayList<String> keyQueue = new ArrayList<String>();

	public Object lock = new Object();

	// Track the touch positions and button status
	public int primaryX = -1;
	public int primaryY = -1;
	public int secondaryX = -1;
	public int secondaryY = -1;
	public boolean primaryPressed = false;
	public boolean secondaryPressed = false;
	
	private FroyoCamera camera = null;

	public Runnable afterFrameCallback = null;

	public NativeRenderer(Activity activity, SurfaceView existingSurface) {        
        // On API 5 to 7 no camera is created, so pause and resume skip it.
        if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.ECLAIR_MR1 ||
        	android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.ECLAIR ||
        	android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.ECLAIR_0_1) {
        	// No camera is created on API levels 5 to 7
        } else {
    		camera = new FroyoCamera(activity, existingSurface);
        }
	}
	
	// Queue a backspace (stored as null)
	public void queueBackspace()
	{
		// A null entry stands for backspace. The list is locked because the UI thread adds keys
		// and the GL thread drains them.
		synchronized (keyQueue) {
			keyQueue.add(null);
		}
	}

	public void queueKey(String s)
	{
		synchronized (keyQueue) {
			keyQueue.add(s);
		}
	}

	// Pass the queued key presses to the native code
	public void processKeyQueue()
	{				
		synchronized (keyQueue) {
			// Keys are sent in the order queued and cleared under the same lock, so none added
			// mid-drain is lost.
			int sz = keyQueue.size();
			for (int i = 0; i < sz; i++)
			{
				if (keyQueue.get(i) == null) {
					nativeBackspacePress();
				} else {
					nativeKeyPress(keyQueue.get(i));
				}
			}
			keyQueue.clear();
		}
	}

	/** Called when the activity is paused */
	public void onPause() {
		// The camera is paused before native code, and on resume it reopens before native code
		// resumes.
		if (camera != null)
			camera.pause();
		nativeOnPause();
	}

	/** Called when the activity is resumed */
	public void onResume() {
		if (camera != null)
			camera.resume();
		nativeOnResume();
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		
		// Only run the after-frame callback if it was set before this frame was rendered
		final Runnable callback = afterFrameCallback;

		processKeyQueue();
		nativeRender(primaryPressed, primaryX, primaryY,
				secondaryPressed, secondaryX, secondaryY);
		if (callback != null)
		{
			callback.run();
			// Cleared after running, so each callback runs at most once; one set meanwhile stays
			// for the next frame.
			synchronized (lock) {
				if (afterFrameCallback == callback)
					afterFrameCallback = null;
			}
		}
		
	}

	@Override
	public void onSurfaceChanged(GL10 unused, int width, int height) {
		nativeResize(width, height);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		nativeSurfaceCreated();
	}
}
