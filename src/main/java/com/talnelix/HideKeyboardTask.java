/*
 * Hides the soft keyboard for the view's window and records in the surface that the keyboard is no
 * longer shown.
 */
package com.talnelix;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class HideKeyboardTask implements Runnable {
	private final MySurface surface;
	private final View view;

	HideKeyboardTask(MySurface surface, View view) {
		this.surface = surface;
		this.view = view;
	}

	@Override
	public void run() {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Flag 0 asks for no special hiding conditions.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		surface.keyboardShown = false;
	}
}
