/*
 * When run, asks the scene graph to play the video at the stored URL.
 */
package com.talnelix.AndroidSceneGraph;

class LaunchVideoRunner implements Runnable {
	private final SceneGraph sceneGraph;
	private final String url;

	LaunchVideoRunner(SceneGraph sceneGraph, String url) {
		this.sceneGraph = sceneGraph;
		this.url = url;
	}

	@Override
	public void run() {
		sceneGraph.playVideo(url);
	}
}
