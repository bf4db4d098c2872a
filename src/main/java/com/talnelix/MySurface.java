package com.talnelix;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.text.InputType;
import android.support.v4.view.MotionEventCompat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

/**
 * GL view that forwards touches and key presses to NativeRenderer, which also owns the camera.
 */
public class MySurface extends GLSurfaceView implements View.OnKeyListener {
	
	public NativeRenderer mRenderer;
	private Activity activity = null;

	// Track one finger touches separately from two-finger touches
	// If a two-finger touch is in progress, the secondary id will be >= 0
	private int primaryPointerId = -1;
	private int secondaryPointerId = -1;

	boolean keyboardShown = false;

	public MySurface(Activity activity, SurfaceView existingSurface) {
		super(activity);
		
		this.activity = activity;

		// Keep the screen turned on
		setKeepScreenOn(true);

		// We'll use this to receive key events.
        setOnKeyListener(this);

        // The renderer creates the camera on existingSurface. It must exist before setRenderer
        // below.
        mRenderer = new NativeRenderer(activity, existingSurface);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// Use an 8-bit RGBA surface format
			setEGLConfigChooser(new ConfigChooser());
			// RGBA_8888 matches the 8-bit config the chooser asks for.
			getHolder().setFormat(PixelFormat.RGBA_8888);
		}

		// 0xFFFFFF has an alpha of 0, so this background is fully transparent.
		setBackgroundDrawable(new ColorDrawable(0xFFFFFF));

		// GLSurfaceView requires the config chooser to be set before setRenderer.
		setRenderer(mRenderer);

		// Keeps the GL context across pauses on API 11+.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			setPreserveEGLContextOnPause(true);
		
		this.setFocusableInTouchMode(true);
	}

	public void afterFrame(Runnable onComplete) {
		synchronized (mRenderer.lock) {
			mRenderer.afterFrameCallback = onComplete;
		}
	}
	
	public void hideKeyboard() {
		activity.runOnUiThread(new HideKeyboardTask(this, this));
	}
	
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		// TYPE_NULL asks the soft keyboard to send plain key events, which arrive in onKey.
		BaseInputConnection result = new BaseInputConnection(this, false);
		outAttrs.actionLabel = null;
		outAttrs.inputType = InputType.TYPE_NULL;
		outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE;
		return result;
	}

	// Queue released keys for the native renderer
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean retValue = false;
	    // Only key releases are queued, so each press is delivered once.
	    if (event.getAction() == KeyEvent.ACTION_UP)
	    {
	    	if(keyCode == KeyEvent.KEYCODE_BACK) 
	    	{
	    		// This triggers from the cancel button of the soft keyboard and
	    		// from the back button; it is not handled here.
	    	} 
	    	else if (keyCode == KeyEvent.KEYCODE_DEL) {
	    		mRenderer.queueBackspace();
	    		retValue = true;
	    	}
	    	else 
	    	{
	    		// Keys with no character give 0, which is queued as a one-character "\0" string.
	    		char[] unicodeChar = Character.toChars(event.getUnicodeChar());
	    		String asText = new String(unicodeChar);
	    		mRenderer.queueKey(asText);
	    		retValue = true;
	    	}
	    }
		return retValue;
	}
	
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			// Consume DPAD-centre
			return true;
		}
		else
			return false;
	}

	@Override public boolean onKeyUp(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			// Consume DPAD-centre
			return true;
		}
		else
			return false;
	}

	@Override public void onPause() {
		super.onPause();

		mRenderer.onPause();

		// Hide the keyboard
		if (keyboardShown) {
			hideKeyboard();
			keyboardShown = true;
		}
	}

	@Override public void onResume() {
		super.onResume();

		mRenderer.onResume();

		// Restore the keyboard after reopen
		if (keyboardShown)
			showKeyboard();
	}

	@Override 
	public boolean onTouchEvent(final MotionEvent event) {

		// Track up to two pointers: the primary pointer and, while a second finger
		// is down, the secondary pointer. Their positions and pressed states are
		// passed to the renderer.

		// Get the masked action
		int action = MotionEventCompat.getActionMasked(event);
				
		// Get the index (position in the list of actions) of the action that caused
		// this multitouch event to be fired
		final int index = MotionEventCompat.getActionIndex(event);
		
		// Did the action change the set of pressed pointers?
		boolean change = false;
		
		switch (action)
		{
			case MotionEvent.ACTION_DOWN:
				primaryPointerId = MotionEventCompat.getPointerId(event, index);
				mRenderer.primaryPressed = true;
				change = true;
			break;
			
			case MotionEvent.ACTION_POINTER_DOWN:
				// A third finger is ignored while two are tracked.
				if (secondaryPointerId == -1)
				{
					secondaryPointerId = MotionEventCompat.getPointerId(event, index);
					mRenderer.secondaryPressed = true;
				}
				change = true;
			break;
			
			case MotionEvent.ACTION_MOVE:
				change = true;
			break;

			case MotionEvent.ACTION_UP:
				// When the secondary pointer is set, it is promoted to primary.
				if (secondaryPointerId != -1)
				{
					primaryPointerId = secondaryPointerId;
					secondaryPointerId = -1;
					mRenderer.secondaryPressed = false;
				}
				else
				{
					primaryPointerId = -1;
					mRenderer.primaryPressed = false;
				}
				change = true;
			break;
			
			case MotionEvent.ACTION_POINTER_UP:
				// The tracked ids are compared with the id of the lifted pointer, not its index.
				if (primaryPointerId == MotionEventCompat.getPointerId(event, index))
				{
					primaryPointerId = secondaryPointerId;
					secondaryPointerId = -1;
					mRenderer.secondaryPressed = false;					
				}
				else if (secondaryPointerId == MotionEventCompat.getPointerId(event, index))
				{
					secondaryPointerId = -1;
					mRenderer.secondaryPressed = false;				
				}
				change = true;
			break;

			case MotionEvent.ACTION_CANCEL:
				// The gesture ends with no finger left down.
				primaryPointerId = -1;
				secondaryPointerId = -1;
				mRenderer.primaryPressed = false;
				mRenderer.secondaryPressed = false;
			break;
		}
		
		// Only do these bits if a change to multitouch state occurred
		if (change)
		{			
			// findPointerIndex returns -1 when the id is not in this event. getX then throws, and
			// the old position is kept.
			try {
				if (primaryPointerId != -1) {
					final int indexInMultitouch = MotionEventCompat.findPointerIndex(event, primaryPointerId);
					mRenderer.primaryX = (int) MotionEventCompat.getX(event, indexInMultitouch);
					mRenderer.primaryY = (int) MotionEventCompat.getY(event, indexInMultitouch);
				}
			}
			catch (Exception e)
			{
			}
			
			try {
				if (secondaryPointerId != -1) {
					final int indexInMultitouch = MotionEventCompat.findPointerIndex(event, secondaryPointerId);
					mRenderer.secondaryX = (int) MotionEventCompat.getX(event, indexInMultitouch);
					mRenderer.secondaryY = (int) MotionEventCompat.getY(event, indexInMultitouch);
				}
			}
			catch (Exception e)
			{
			}
		}

		// Synchronise with the renderer's lock
		synchronized (mRenderer.lock) {
		}

		// Every touch event is consumed.
		return true;
	}
	
	// Show the keyboard (must be called on the UI thread)
	public void showKeyboard() {
		activity.runOnUiThread(new ShowKeyboardTask(this, this));
	}
}
