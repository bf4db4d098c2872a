/*
 * A SavedOkListener under another name, so clicks behave exactly as there.
 */
package com.talnelix;

class CancelSaveClickListener extends SavedOkListener {
	CancelSaveClickListener(SaveToDevice activity) {
		super(activity);
	}
}
