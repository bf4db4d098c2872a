/*
 * Builds a dialog with one text field, filled with the prefill text and set to the given input
 * type, and shows it from the scene graph's activity. Cancel has no listener, so it only closes
 * the dialog and the native side is not told.
 */
package com.talnelix.AndroidSceneGraph;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Asks for a line of text in a dialog; OK hands it to the native side.
 */
class EditTextRunner implements Runnable {
	private final SceneGraph sceneGraph;
	private final String title;
	private final String message;
	private final String prefill;
	private final int inputType;

	EditTextRunner(SceneGraph sceneGraph, String title, String message, String prefill, int inputType) {
		this.sceneGraph = sceneGraph;
		this.title = title;
		this.message = message;
		this.prefill = prefill;
		this.inputType = inputType;
	}

	@Override
	public void run() {
		// This method creates views and shows a dialog, so the task has to run on the activity's
		// UI thread.
		final EditText input = new EditText(sceneGraph.activity);
		input.setInputType(inputType);
		input.setText(prefill);

		AlertDialog.Builder builder = new AlertDialog.Builder(sceneGraph.activity);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setView(input);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SceneGraph.nativePerformEditText(input.getText().toString(), false);
			}
		});
		builder.setNegativeButton("Cancel", null);
		builder.show();
	}
}
