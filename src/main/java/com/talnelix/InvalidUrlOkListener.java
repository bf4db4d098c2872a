/*
 * Same as SavedOkListener, with no behaviour of its own added.
 */
package com.talnelix;

class InvalidUrlOkListener extends SavedOkListener {
	InvalidUrlOkListener(SaveToDevice activity) {
		super(activity);
	}
}
