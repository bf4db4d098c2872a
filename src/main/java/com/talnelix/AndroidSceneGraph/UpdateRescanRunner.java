package com.talnelix.AndroidSceneGraph;

import android.view.View;

/**
 * The rescan button shows only while the target list does not.
 */
class UpdateRescanRunner implements Runnable {
	private final SceneGraph sceneGraph;
	private final boolean targetListShowing;

	UpdateRescanRunner(SceneGraph sceneGraph, boolean targetListShowing) {
		this.sceneGraph = sceneGraph;
		this.targetListShowing = targetListShowing;
	}

	@Override
	public void run() {
		sceneGraph.rescanButton.setVisibility(targetListShowing ? View.GONE : View.VISIBLE);
	}
}
