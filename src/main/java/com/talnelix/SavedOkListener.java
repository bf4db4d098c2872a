package com.talnelix;

import android.content.DialogInterface;

/**
 * Closes SaveToDevice. The dialogs that end a save, whatever its outcome, close it the same way.
 */
class SavedOkListener implements DialogInterface.OnClickListener {
	final SaveToDevice activity;

	SavedOkListener(SaveToDevice activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
