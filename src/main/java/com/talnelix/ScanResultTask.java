/*
 * Holds one scan outcome and, when run, passes it to the activity's reportScanResult.
 */
package com.talnelix;

class ScanResultTask implements Runnable {
	private final GifShareActivity activity;
	private final boolean result;

	ScanResultTask(GifShareActivity activity, boolean result) {
		this.activity = activity;
		this.result = result;
	}

	@Override
	public void run() {
		activity.reportScanResult(result);
	}
}
