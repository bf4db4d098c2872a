/*
 * Holds one scan outcome and, when run, passes it to the share activity's onScanFinished callback.
 */
package com.talnelix;

class ShareScanResultRunnable implements Runnable {
	private final SnapshotShareActivity activity;
	private final boolean success;

	ShareScanResultRunnable(SnapshotShareActivity activity, boolean success) {
		this.activity = activity;
		this.success = success;
	}

	@Override
	public void run() {
		activity.onScanFinished(success);
	}
}
