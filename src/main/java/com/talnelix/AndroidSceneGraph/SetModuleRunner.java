package com.talnelix.AndroidSceneGraph;

/**
 * Creates the fragment's current module; queued on the GL thread.
 */
class SetModuleRunner implements Runnable {
	private final SceneGraph sceneGraph;

	SetModuleRunner(SceneGraph sceneGraph) {
		this.sceneGraph = sceneGraph;
	}

	@Override
	public void run() {
		sceneGraph.module.create();
	}
}
