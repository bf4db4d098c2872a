package com.talnelix;

/**
 * Switches to the front camera (id 1) or the back one (id 0) and reopens it.
 */
class FrontCameraSwitchTask implements Runnable {
	private final FroyoCamera camera;
	private final boolean useFront;

	FrontCameraSwitchTask(FroyoCamera camera, boolean useFront) {
		this.camera = camera;
		this.useFront = useFront;
	}

	@Override
	public void run() {
		camera.cameraId = useFront ? 1 : 0;
		camera.updateSession();
	}
}
