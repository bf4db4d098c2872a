/*
 * Adds nothing to SavedOkListener, so a click gets exactly its handling.
 */
package com.talnelix;

class CancelDownloadClickListener extends SavedOkListener {
	CancelDownloadClickListener(SaveToDevice activity) {
		super(activity);
	}
}
