package com.talnelix.AndroidSceneGraph;

/**
 * Runs after a frame on the GL thread and finishes the scene-graph activity on the UI thread.
 */
class CloseRunner implements Runnable {
	private final SceneGraph sceneGraph;

	CloseRunner(SceneGraph sceneGraph) {
		this.sceneGraph = sceneGraph;
	}

	@Override
	public void run() {
		sceneGraph.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				sceneGraph.activity.finish();
			}
		});
	}
}
