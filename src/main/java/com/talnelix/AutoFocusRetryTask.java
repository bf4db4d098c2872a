package com.talnelix;

/**
 * Focuses again while focus is still requested.
 */
class AutoFocusRetryTask implements Runnable {
	private final FroyoCamera camera;

	AutoFocusRetryTask(FroyoCamera camera) {
		this.camera = camera;
	}

	@Override
	public void run() {
		if (camera.focusRequested)
			camera.doFocusIntensive(true);
	}
}
