/*
 * Dialog button handler that starts the activity's download again on every click, whichever button
 * was pressed.
 */
package com.talnelix;

import android.content.DialogInterface;

class RetryDownloadClickListener implements DialogInterface.OnClickListener {
	private final SaveToDevice activity;

	RetryDownloadClickListener(SaveToDevice activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.startDownload();
	}
}
