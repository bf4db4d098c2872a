package com.talnelix;

/**
 * Opens or releases the camera as its enabled flag now says.
 */
class CameraEnableTask implements Runnable {
	private final FroyoCamera camera;

	CameraEnableTask(FroyoCamera camera) {
		this.camera = camera;
	}

	@Override
	public void run() {
		if (camera.enabled)
			camera.updateSession();
		else
			camera.releaseCamera();
	}
}
