/*
 * Holds one progress value and, when run, sets it on the activity's progress bar.
 */
package com.talnelix;

class ProgressUpdateTask implements Runnable {
	private final GifShareActivity activity;
	private final int progress;

	ProgressUpdateTask(GifShareActivity activity, int progress) {
		this.activity = activity;
		this.progress = progress;
	}

	@Override
	public void run() {
		activity.mProgressBar.setProgress(progress);
	}
}
