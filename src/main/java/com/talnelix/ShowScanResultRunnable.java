/*
 * Holds one scan outcome; when run, calls the activity's onSuccess if the scan succeeded and
 * onScanError otherwise.
 */
package com.talnelix;

class ShowScanResultRunnable implements Runnable {
	private final SaveToDevice activity;
	private final boolean success;

	ShowScanResultRunnable(SaveToDevice activity, boolean success) {
		this.activity = activity;
		this.success = success;
	}

	@Override
	public void run() {
		if (success)
			activity.onSuccess();
		else
			activity.onScanError();
	}
}
