/*
 * Picks a timestamped GIF path in the root of external storage and has the native converter write
 * the activity's captured frames there. It then tells the activity the conversion is done.
 */
package com.talnelix;

import android.os.Environment;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Runs off the UI thread: the native side writes the GIF to external storage.
 */
class GifConversionTask implements Runnable {
	private final GifShareActivity activity;

	GifConversionTask(GifShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		SimpleDateFormat sdf = new SimpleDateFormat("ddMMyy-hhmmss-SSS");
		// outputPath is stored before the native call that writes to it, and it stays set for the
		// later steps that load and upload the file.
		activity.outputPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/Acme-Gif-" + sdf.format(new Date()) + ".gif";
		activity.nativeConvertGif(activity.gifDataPath, activity.outputPath, activity.width, activity.height, activity.totalFrames, activity.frameTimes);
		activity.conversionComplete();
	}
}
