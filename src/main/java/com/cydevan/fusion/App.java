package com.cydevan.fusion;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.widget.RelativeLayout;

/**
 * The game's host screen: a RelativeLayout root holding the GL view that the game draws into.
 * Native code reaches the root, the activity and the GL thread through Globals.
 */
public class App extends Activity {
	private GLSurfaceView glView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.loadLibrary("game");

		RelativeLayout root = new RelativeLayout(this);
		glView = new GLSurfaceView(this);
		glView.setRenderer(new GameRenderer());
		root.addView(glView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		setContentView(root);

		Globals.set(this, root, glView);
	}

	@Override
	protected void onPause() {
		super.onPause();
		glView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		glView.onResume();
	}
}
