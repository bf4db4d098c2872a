/*
 * When run, broadcasts the target string from the scene graph's activity, in the
 * EXTRA_HOST_MESSAGE extra, to any receiver of ACTION_HOST_MESSAGE.
 */
package com.talnelix.AndroidSceneGraph;

import android.content.Intent;

/**
 * Passes a package's message on to the host app.
 */
class UrlActionRunner implements Runnable {
	private final SceneGraph sceneGraph;
	private final String target;

	UrlActionRunner(SceneGraph sceneGraph, String target) {
		this.sceneGraph = sceneGraph;
		this.target = target;
	}

	@Override
	public void run() {
		Intent intent = new Intent(SceneGraph.ACTION_HOST_MESSAGE);
		intent.putExtra(SceneGraph.EXTRA_HOST_MESSAGE, target);
		sceneGraph.activity.sendBroadcast(intent);
	}
}
