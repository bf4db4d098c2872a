/*
 * Builds a send intent to a fixed support address, with the device maker, model, Android release
 * and the exception's text in the body. The user picks an app through a chooser started from the
 * camera's activity.
 */
package com.talnelix;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

/**
 * Opens an email to support naming the device and the camera's failure.
 */
class EmailSupportListener implements DialogInterface.OnClickListener {
	private final FroyoCamera camera;
	private final Exception exception;

	EmailSupportListener(FroyoCamera camera, Exception exception) {
		this.camera = camera;
		this.exception = exception;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent email = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type narrows the chooser toward email apps.
		email.setType("message/rfc822");
		email.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@studio.example" });
		email.putExtra(Intent.EXTRA_SUBJECT, "Unsupported camera");
		email.putExtra(Intent.EXTRA_TEXT, "Device: " + Build.MANUFACTURER + " " + Build.MODEL
				+ "\nAndroid: " + Build.VERSION.RELEASE + "\nError: " + exception);
		camera.activity.startActivity(Intent.createChooser(email, "Email support"));
	}
}
