/*
 * When run, starts playback in the scene graph's video view.
 */
package com.talnelix.AndroidSceneGraph;

class VideoPreparedRunner implements Runnable {
	private final SceneGraph sceneGraph;

	VideoPreparedRunner(SceneGraph sceneGraph) {
		this.sceneGraph = sceneGraph;
	}

	@Override
	public void run() {
		sceneGraph.videoView.start();
	}
}
