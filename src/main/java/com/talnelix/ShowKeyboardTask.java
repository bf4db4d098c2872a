/*
 * Focuses the view, asks the input method manager to show the soft keyboard for it, then sets the
 * surface's keyboardShown flag whether or not showSoftInput succeeded.
 */
package com.talnelix;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardTask implements Runnable {
	private final MySurface surface;
	private final View view;

	ShowKeyboardTask(MySurface surface, View view) {
		this.surface = surface;
		this.view = view;
	}

	@Override
	public void run() {
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		surface.keyboardShown = true;
	}
}
