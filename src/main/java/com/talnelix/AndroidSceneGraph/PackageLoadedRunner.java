/*
 * When run, sends a broadcast from the scene graph's activity carrying the deep link and metadata
 * URL as extras under SceneGraph's keys.
 */
package com.talnelix.AndroidSceneGraph;

import android.content.Intent;

/**
 * Tells the host app which package has loaded.
 */
class PackageLoadedRunner implements Runnable {
	private final SceneGraph sceneGraph;
	private final String deepLink;
	private final String metadataUrl;

	PackageLoadedRunner(SceneGraph sceneGraph, String deepLink, String metadataUrl) {
		this.sceneGraph = sceneGraph;
		this.deepLink = deepLink;
		this.metadataUrl = metadataUrl;
	}

	@Override
	public void run() {
		Intent intent = new Intent(SceneGraph.ACTION_PACKAGE_LOADED);
		intent.putExtra(SceneGraph.EXTRA_PACKAGE_LOADED_DEEP_LINK, deepLink);
		intent.putExtra(SceneGraph.EXTRA_PACKAGE_LOADED_METADATA_URL, metadataUrl);
		// sendBroadcast returns at once, and receivers registered for the action get the intent
		// afterwards.
		sceneGraph.activity.sendBroadcast(intent);
	}
}
