/*
 * Shows an age and gender form over the activity's root view on behalf of a native object, whose
 * handle is stored and passed back with each result. The constructor and every setter post their
 * work to the UI thread, and setters do nothing while the form is absent. When the user completes
 * or cancels, the form is removed on the UI thread and the native callback is queued on the GL
 * thread. destroy only logs.
 */
package com.cydevan.skynest;

import android.util.Log;
import android.widget.RelativeLayout;

import com.cydevan.fusion.Globals;

public class AgeGenderQuery {

	private static final String TAG = "AgeGenderQuery";
	private static final boolean VERBOSE_LOGGING = true;
	/**
	 * Opaque value kept only so it can be handed back to the native callbacks.
	 */
	long nativeHandle = 0;
	AgeGenderQueryUI view = null;

	public AgeGenderQuery(long nativeHandle) {
		this.nativeHandle = nativeHandle;
		Runnable delegate = new Runnable() {

			@Override
			public void run() {
				createView();
			}
		};
		// Calls made later from the same non-UI thread are queued behind this one, so the form
		// exists by the time their runnables run.
		Globals.getActivity().runOnUiThread(delegate);

	}

	final native void onNativeCompleted(long nativeHandle, int age,
			String date, String gender);

	final native void onNativeCancel(long nativeHandle);

	public void createView() {
		if (view == null) {
			view = new AgeGenderQueryUI(Globals.getActivity());
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			view.setHandle(this);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			Globals.getRootViewGroup().addView(view, layoutParams);
		}
	}

	public void destroy() {
		if (VERBOSE_LOGGING)
			Log.d(TAG, "destroy()");
	}
	
	public void onCompleted(int age, String date, String gender) {
		// Removal is posted first, but the native callback runs on the GL thread, so the two may
		// finish in either order.
		removeView();
		Runnable delegate = new Runnable() {
			
			@Override
			public void run() {
				onNativeCompleted(nativeHandle, age, date, gender);
			}
		};
		// Parameters are captured by the runnable, so they are effectively final.
		Globals.runOnGLThread(delegate);
	}
	
	public void onCancel() {
		removeView();
		Runnable delegate = new Runnable() {
			
			@Override
			public void run() {
				onNativeCancel(nativeHandle);
			}
		};
		Globals.runOnGLThread(delegate);
	}

	public void removeView() {
		Runnable delegate = new Runnable() {

			@Override
			public void run() {
				// The null check makes a second removal, such as a completion after a cancel, do
				// nothing.
				if (view != null) {
					Globals.getRootViewGroup().removeView(view);
					view = null;
				}
			}
		};
		Globals.getActivity().runOnUiThread(delegate);
	}

	public void setButtonTextColor(final byte r, final byte g, final byte b,
			final byte a) {
		Runnable delegate = new Runnable() {

			@Override
			public void run() {
				// A setter that runs before createView or after removeView is dropped, not
				// replayed.
				if (view != null)
					view.setButtonTextColor(r, g, b, a);
			}
		};
		Globals.getActivity().runOnUiThread(delegate);
	}

	public void setCancellable(final boolean cancellable) {
		Runnable delegate = new Runnable() {

			@Override
			public void run() {
				if (view != null)
					view.setCancellable(cancellable);
			}
		};
		Globals.getActivity().runOnUiThread(delegate);
	}

	public void setHighlightColor(final byte r, final byte g, final byte b,
			final byte a) {
		Runnable delegate = new Runnable() {

			@Override
			public void run() {
				if (view != null)
					view.setHighlightColor(r, g, b, a);
			}
		};
		Globals.getActivity().runOnUiThread(delegate);
	}

	public void setTextColor(final byte r, final byte g, final byte b,
			final byte a) {
		Runnable delegate = new Runnable() {

			@Override
			public void run() {
				if (view != null)
					view.setTextColor(r, g, b, a);
			}
		};
		Globals.getActivity().runOnUiThread(delegate);
	}

	public void setTitleText(final String text) {
		Runnable delegate = new Runnable() {

			@Override
			public void run() {
				if (view != null)
					view.setTitleText(text);
			}
		};
		Globals.getActivity().runOnUiThread(delegate);
	}

	public void show() {
		Runnable delegate = new Runnable() {

			@Override
			public void run() {
				if (view != null)
					view.show();
			}
		};
		Globals.getActivity().runOnUiThread(delegate);
	}

}
