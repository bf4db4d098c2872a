package com.talnelix;

import android.content.DialogInterface;

/**
 * Closes the camera dialog and the screen that needed the camera.
 */
class CameraDialogCancelListener implements DialogInterface.OnClickListener {
	private final FroyoCamera camera;

	CameraDialogCancelListener(FroyoCamera camera) {
		this.camera = camera;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		camera.activity.finish();
	}
}
