package com.talnelix.AndroidSceneGraph;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * Applies the native side's toolbar state: which buttons show, and the bar colours. The toolbar
 * runs from its left colour to its right one; the action bar takes the default bar colour. Rotate,
 * visualise and settings have no control on this screen.
 */
class UpdateToolbarRunner implements Runnable {
	private final SceneGraph sceneGraph;
	private final int toolbarLeftColour;
	private final int toolbarRightColour;
	private final boolean showSnapshot;
	private final boolean showSwitchCamera;

	UpdateToolbarRunner(SceneGraph sceneGraph, boolean showRotate, int toolbarLeftColour,
			int toolbarRightColour, int visualiseState, boolean showVisualise, boolean showSettings,
			boolean showSnapshot, boolean showSwitchCamera) {
		this.sceneGraph = sceneGraph;
		this.toolbarLeftColour = toolbarLeftColour;
		this.toolbarRightColour = toolbarRightColour;
		this.showSnapshot = showSnapshot;
		this.showSwitchCamera = showSwitchCamera;
	}

	@Override
	public void run() {
		sceneGraph.photoButton.setVisibility(showSnapshot ? View.VISIBLE : View.GONE);
		sceneGraph.switchCameraButton.setVisibility(showSwitchCamera ? View.VISIBLE : View.GONE);
		sceneGraph.toolbar.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
				new int[] { toolbarLeftColour, toolbarRightColour }));
		sceneGraph.actionBar.setBackgroundColor(sceneGraph.barColor);
	}
}
