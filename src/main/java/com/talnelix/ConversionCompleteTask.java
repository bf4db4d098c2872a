package com.talnelix;

import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Hides the please-wait message and shows the finished GIF (a WebView plays its animation).
 */
class ConversionCompleteTask implements Runnable {
	private final GifShareActivity activity;

	ConversionCompleteTask(GifShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.showPleaseWait(false);
		WebView gifView = new WebView(activity);
		gifView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		gifView.loadUrl("file://" + activity.outputPath);
		activity.mShareChildView.addView(gifView);
	}
}
