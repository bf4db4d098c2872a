/*
 * Every failure, from missing meta-data to a refused request, lands in the one catch. So the UI
 * step always runs, hides the wait message, and picks uploadComplete or uploadError from a single
 * flag.
 */
package com.talnelix;

import android.content.pm.PackageManager;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.IOException;

/**
 * Posts the GIF to the upload address (the manifest's GIF_UPLOAD_URL meta-data) with progress; the
 * answer is the share code. Ends on the UI thread in uploadComplete, or uploadError on failure.
 */
class GifUploadTask implements Runnable {
	static final String META_UPLOAD_URL = "com.talnelix.GIF_UPLOAD_URL";

	private final GifShareActivity activity;

	GifUploadTask(GifShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		boolean uploaded = false;
		try {
			// If the manifest has no meta-data, metaData is null, and the exception that follows
			// is caught below as a failed upload.
			String address = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString(META_UPLOAD_URL);
			File gif = new File(activity.outputPath);
			// At least 1, so an empty or missing file (length 0) cannot cause division by zero.
			// For a 250000-byte file, 125000 bytes sent reports 100 * 125000 / 250000 = 50.
			final long total = Math.max(gif.length(), 1);
			HttpPost post = new HttpPost(address);
			post.setEntity(new CountingHttpEntity(new FileEntity(gif, "image/gif"), new CountingHttpEntity.ProgressListener() {
				@Override
				public void transferred(long num) {
					activity.updateProgress((int) (100L * num / total));
				}
			}));
			HttpResponse response = new DefaultHttpClient().execute(post);
			// The body is read before the status check, so a refused response is consumed too, and
			// a 200 with a blank body still counts as refused.
			String answer = EntityUtils.toString(response.getEntity()).trim();
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK || answer.length() == 0)
				throw new IOException("Upload refused: " + response.getStatusLine());
			activity.shareCode = answer;
			activity.uploadReady = true;
			uploaded = true;
		} catch (Exception e) {
			Log.w("ASG", "GIF upload failed: " + e);
		}
		// uploaded is reassigned above, so the anonymous Runnable needs this final copy to
		// capture.
		final boolean success = uploaded;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.showPleaseWait(false, false);
				if (success)
					activity.uploadComplete();
				else
					activity.uploadError();
			}
		});
	}
}
