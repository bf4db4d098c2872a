/*
 * Drives the camera preview and passes every preview frame to native code. The holder callbacks
 * start the flow: surfaceCreated marks the surface ready and calls open(), then surfaceChanged
 * runs configureCamera, which picks the preview size, scene mode, flash and frame rate, queues two
 * reusable buffers, starts the preview and sets the first focus. onPreviewFrame hands each filled
 * buffer to processData and gives it back to the camera. pause, resume and updateSession release
 * the camera and reopen it. doFocusIntensive and onAutoFocus share the focusInProgress and
 * focusRequested flags to run a one-shot autofocus retry loop.
 */
package com.talnelix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.IOException;
import java.util.List;

public class FroyoCamera implements Camera.AutoFocusCallback, Camera.PreviewCallback, SurfaceHolder.Callback {

	// ============================================================================
	// Data definitions
	// ============================================================================

	Camera camera = null;
	private Camera.Parameters parameters = null;
	SurfaceView surfaceView;
	Activity activity = null;
	boolean surfaceReady = false;

	/**
	 * Camera index for Camera.open on Gingerbread and later; isFrontCamera and onPreviewFrame both
	 * treat index 1 as the mirrored front camera.
	 */
	int cameraId = 0;
	/**
	 * Degrees the frame must turn to match the screen, set in open() and passed with every frame
	 * to processData.
	 */
	int rotation = 0;

	int meteringAreaCount = 0;

	boolean autoFocusSupported = false;
	/**
	 * True while an autoFocus call is pending, so doFocusIntensive never starts a second one.
	 */
	boolean focusInProgress = false;
	boolean continuousPictureSupported = false;
	boolean continuousVideoSupported = false;
	/**
	 * While true, each onAutoFocus schedules another focus attempt. releaseCamera and
	 * doFocusIntensive(false) clear it, which ends the loop.
	 */
	boolean focusRequested = false;

	boolean flashOnSupported = false;

	boolean active = false;
	boolean enabled = true; // True if we tell the camera to start, false if we stop it until next load
	/**
	 * Two preview buffers of 1.5 bytes per pixel, e.g. 320*240*3/2 = 115200 bytes or 640*480*3/2 =
	 * 460800 bytes.
	 */
	byte[][] frameBuffers;

	private native void nativeOpen();
	private native void nativeClose();
	private native void processData(byte[] data, boolean mirror, int rotation);

	private native void setCameraDimensions(int width, int height);

	/**
	 * Registering as the holder callback lets the surface lifecycle drive open, configure and
	 * release. Push buffers are the surface type that older Android versions require for a camera
	 * preview.
	 */
	public FroyoCamera(Activity activity, SurfaceView surfaceView)
	{
		this.activity = activity;
		this.surfaceView = surfaceView;
		this.surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		this.surfaceView.getHolder().addCallback(this);
	}

	/**
	 * Needs a camera from open(). Any exception, including a null camera after a failed open, ends
	 * in the support dialog.
	 */
	@SuppressLint("NewApi")
	private void configureCamera()
	{
		try {
			this.parameters = camera.getParameters();

			boolean use320x240 = true;
			final List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				// On Ice Cream Sandwich and later, 640x480 is preferred whenever it is listed.
				// Camera.Size equality compares width and height.
				use320x240 = !supportedPreviewSizes.contains(camera.new Size(640, 480));
				// Also grab the number of metering areas (focus / exposure regions) supported
				meteringAreaCount = parameters.getMaxNumMeteringAreas();
			}

			if (use320x240) {
				// Fall back to 640x480 if 320x240 isn't offered
				use320x240 = supportedPreviewSizes.contains(camera.new Size(320, 240));
			}
			// With neither size listed, 640x480 is still requested.
			if (use320x240)
			{
				parameters.setPreviewSize(320, 240);
				setCameraDimensions(320, 240);
				// Buffer size must match the preview size set just above, or frames won't fit.
				frameBuffers = new byte[2][320*240*3/2];
			}
			else
			{
				parameters.setPreviewSize(640, 480);
				setCameraDimensions(640, 480);
				frameBuffers = new byte[2][640*480*3/2];
			}

			boolean done = false;
			// Prefer the action or sports scene mode if available
			List<String> sceneModes = parameters.getSupportedSceneModes();
			if (sceneModes != null) {
				String bestSceneMode = "";
				// A later match overwrites an earlier one, so if both modes are listed, whichever
				// comes last in the list wins.
				for (int c = 0; c < sceneModes.size(); c++) {
					if (sceneModes.get(c).equals(Camera.Parameters.SCENE_MODE_ACTION)) {
						bestSceneMode = Camera.Parameters.SCENE_MODE_ACTION;
					} else if (sceneModes.get(c).equals(Camera.Parameters.SCENE_MODE_SPORTS)) {
						bestSceneMode = Camera.Parameters.SCENE_MODE_SPORTS;
					}
				}
				// An empty name means neither action nor sports mode was found.
				if (bestSceneMode.length() > 0) {
					parameters.setSceneMode(bestSceneMode);
					done = true;
				}
			}

			// Without a scene mode the exposure range is queried but left unchanged
			if (!done) {
				parameters.getMaxExposureCompensation();
				if (parameters.getMinExposureCompensation() <= -1) {
				}
			}

			// Set flash mode support based on available modes
			List<String> flashModes = parameters.getSupportedFlashModes();
			if (flashModes != null) {
				if (flashModes.contains(Camera.Parameters.FLASH_MODE_ON))
					flashOnSupported = true;
				if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF))
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			}

			// Recording hint for the Nexus 4
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				if (android.os.Build.MODEL.compareTo("Nexus 4") == 0) {
					parameters.setRecordingHint(true);
				}
			}

			// Use the last supported preview FPS range
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
				final List<int[]> fpsRanges = parameters.getSupportedPreviewFpsRange();
				// Each entry is {min, max}; the last entry in the list is the one applied.
				final int indexToPick = fpsRanges.size() - 1;
				final int bestMin = fpsRanges.get(indexToPick)[0];
				final int bestMax = fpsRanges.get(indexToPick)[1];
				parameters.setPreviewFpsRange(bestMin, bestMax);
			}

			// Parameters are applied before buffers are queued and the preview starts, so frames
			// already have the chosen size.
			camera.setParameters(parameters);

			// With two buffers the camera can fill one while the other is still in processData;
			// onPreviewFrame returns each one.
			for (int c = 0; c < frameBuffers.length; c++)
				camera.addCallbackBuffer(frameBuffers[c]);
			camera.setPreviewCallbackWithBuffer(this);

			camera.startPreview();

			// Query continuous autofocus support
			List<String> focusModes = parameters.getSupportedFocusModes();
			autoFocusSupported = false;
			continuousPictureSupported = false;
			continuousVideoSupported = false;
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
					continuousPictureSupported = true;
				if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
					continuousVideoSupported = true;
			}
			if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
				autoFocusSupported = true;

			// Cleared so the first doFocusIntensive call can issue autoFocus.
			focusInProgress = false;

			// Set the initial focus
			doFocusIntensive(true);
		} catch (Exception ex) {
			// Shown on any configuration failure; the listeners receive this instance and the
			// exception.
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("Unsupported Camera");
			builder.setMessage("It looks like we can't access the camera :-( It would be great if you could email support and tell us the make and model of your device.");
			builder.setPositiveButton("Email Support", new EmailSupportListener(this, ex));
			builder.setNegativeButton("Cancel", new CameraDialogCancelListener(this));
			builder.show();
		}
	}

	@SuppressLint("NewApi")
	void open() {
		// Opens only once the surface exists and only if no camera is held. The view is made
		// visible either way, also when the camera can't be opened.
		if (surfaceReady && camera == null) {
			try {
				camera = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD ? Camera.open(cameraId) : Camera.open();
			} catch (RuntimeException e) {
				// Another app holds the camera: it stays null, and configureCamera's dialog tells
				// the user.
				Log.e("ASG", "Unable to open camera " + cameraId, e);
				surfaceView.setVisibility(View.VISIBLE);
				return;
			}
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
				// Compute the rotation of the camera image relative to the screen
				Camera.CameraInfo info = new Camera.CameraInfo();
				Camera.getCameraInfo(cameraId, info);
				int degrees = 0;
				switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
					case Surface.ROTATION_0: degrees = 0; break;
					case Surface.ROTATION_90: degrees = 90; break;
					case Surface.ROTATION_180: degrees = 180; break;
					case Surface.ROTATION_270: degrees = 270; break;
				}

				// Offset the display rotation by 90 degrees
				degrees += 90;
				// Example: ROTATION_0 gives 0 + 90 = 90. A back camera with orientation 90 then
				// yields (90 - 90 + 360) % 360 = 0.
				degrees %= 360;
				int orientation = info.orientation;
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					// Mirrors the front camera's angle, e.g. 270 becomes 90, which with screen
					// degrees 90 also gives rotation 0.
					orientation = (360 - orientation) % 360;
				}
				rotation = (orientation - degrees + 360) % 360;

				Log.i("ASG", "Screen rotation: " + degrees + ", Camera orientation raw: " + info.orientation + ", Camera orientation with mirror: " + orientation + ", Computed rotation: " + rotation);
				if (rotation != 0 && rotation != 180)
					Log.e("ASG", "Unexpected camera rotation of " + rotation + ", should be 0 or 180");
			}

			try {
				camera.setPreviewDisplay(surfaceView.getHolder());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Runs whether or not a camera was just opened, so a held camera keeps the view shown.
		surfaceView.setVisibility(View.VISIBLE);
	}

	/**
	 * The native side is opened before updateSession releases and, if enabled, reopens the camera.
	 */
	void resume() {
		// Handle resume
		nativeOpen();
		updateSession();
	}

	/**
	 * The native side is closed before the camera is released.
	 */
	void pause() {
		// Handle pause
		nativeClose();
		releaseCamera();
	}

	/**
	 * Stops the preview before release, drops the camera and parameters, and clears both focus
	 * flags so no retry continues.
	 */
	void releaseCamera()
	{
		focusRequested = false;
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		focusInProgress = false;
		parameters = null;
		surfaceView.setVisibility(View.INVISIBLE);
	}

	/**
	 * true uses continuous-picture focus or, failing that, the one-shot autofocus loop. false uses
	 * continuous-video focus, or else only stops the loop.
	 */
	@SuppressLint("InlinedApi")
	public void doFocusIntensive(boolean tripleFocus)
	{
		if (camera != null) {
			if (tripleFocus) {
				if (continuousPictureSupported)
				{
					// Continuous picture autofocus takes care of this
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
					camera.setParameters(parameters);
				}
				else if (autoFocusSupported)
				{
					focusRequested = true;
					// A request made while focus is pending only sets focusRequested; onAutoFocus
					// then schedules the next attempt.
					if (!focusInProgress) {
						focusInProgress = true;
						camera.autoFocus(this);
					}
				}
			}
			else
			{
				if (continuousVideoSupported) {
					// Continuous video autofocus takes care of this
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
					camera.setParameters(parameters);
				}
				else
					focusRequested = false;
			}
		}
	}

	/**
	 * A repeated value is ignored; otherwise the change is applied on the UI thread by
	 * CameraEnableTask.
	 */
	public void enable(boolean value) {
		if (enabled == value)
			return;

		enabled = value;
		activity.runOnUiThread(new CameraEnableTask(this));
	}

	public boolean isFrontCamera() {
		return cameraId == 1;
	}

	@Override
	public void onAutoFocus(boolean success, Camera c) {
		focusInProgress = false;
		if (focusRequested) {
			new Handler(Looper.getMainLooper()).postDelayed(new AutoFocusRetryTask(this), 1500);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Process the frame in the native layer
		processData(data, cameraId == 1, rotation);

		// Return the frame for reuse
		camera.addCallbackBuffer(data);
	}

	public void setCameraPointOfInterest(float x, float y) {
		// Not supported
	}

	public void setTorchActive(boolean active) {
		// Not supported
	}

	@SuppressLint("NewApi")
	public boolean supportsFrontCamera() {
		// Before Gingerbread only one camera can be opened, so no front camera is reported.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD)
			return false;
		if (Camera.getNumberOfCameras() > 1)
			return true;
		return false;
	}

	public boolean supportsTorch() {
		// Not supported
		return false;
	}

	/**
	 * Reconfigures on every surface change, including after open() failed and left the camera
	 * null.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		configureCamera();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		open();
	}

	/**
	 * Clearing surfaceReady stops later open() calls until the surface returns.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
		releaseCamera();
	}

	/**
	 * Always releases first, so it also works as a restart after cameraId or enabled changes.
	 */
	public void updateSession()
	{
		// Release the camera and reopen it if enabled
		releaseCamera();

		if (enabled)
			open();
	}

	/**
	 * The switch runs on the UI thread in FrontCameraSwitchTask.
	 */
	public void useFrontCamera(boolean newValue) {
		activity.runOnUiThread(new FrontCameraSwitchTask(this, newValue));
	}
}
