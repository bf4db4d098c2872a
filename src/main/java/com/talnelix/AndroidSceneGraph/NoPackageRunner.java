package com.talnelix.AndroidSceneGraph;

import android.content.Intent;

/**
 * Tells the host app that no package was found.
 */
class NoPackageRunner implements Runnable {
	private final SceneGraph sceneGraph;

	NoPackageRunner(SceneGraph sceneGraph) {
		this.sceneGraph = sceneGraph;
	}

	@Override
	public void run() {
		sceneGraph.activity.sendBroadcast(new Intent(SceneGraph.ACTION_NO_PACKAGE));
	}
}
