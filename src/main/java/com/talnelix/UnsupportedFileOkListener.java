/*
 * Adds nothing: a click finishes the activity just as SavedOkListener does.
 */
package com.talnelix;

class UnsupportedFileOkListener extends SavedOkListener {
	UnsupportedFileOkListener(SaveToDevice activity) {
		super(activity);
	}
}
