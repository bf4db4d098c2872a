package com.talnelix;

import android.util.Log;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * FileDownloader's worker: fetches the request to destPath, trying up to maxAttempts times.
 * Status 1 while downloading, 2 (through finish) when done, 3 when it failed.
 */
class FileDownloadTask implements Runnable {
	private final FileDownloader downloader;

	FileDownloadTask(FileDownloader downloader) {
		this.downloader = downloader;
	}

	@Override
	public void run() {
		downloader.setStatus(1);
		for (int attempt = 0; attempt < downloader.maxAttempts && !downloader.fileError; attempt++) {
			if (downloader.cancelled) {
				return;
			}
			try {
				if (download()) {
					if (!downloader.cancelled) {
						downloader.finish();
					}
					return;
				}
			} catch (IOException | IllegalArgumentException | IllegalStateException e) {
				// A request that can't be built or sent fails this attempt too.
				Log.w("ASG", "Download attempt " + (attempt + 1) + " failed: " + e);
			}
		}
		downloader.setStatus(3);
		if (downloader.onComplete != null) {
			downloader.onComplete.run();
		}
	}

	/**
	 * One attempt. False when the server refused or the file can't be written (fileError set).
	 */
	private boolean download() throws IOException {
		downloader.bytesDownloaded = 0;
		HttpResponse response = new DefaultHttpClient().execute(downloader.getRequest());
		HttpEntity entity = response.getEntity();
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			if (entity != null) {
				entity.consumeContent();
			}
			return false;
		}
		if (entity.getContentLength() > 0) {
			downloader.totalBytes = entity.getContentLength();
		}
		OutputStream out;
		try {
			out = new FileOutputStream(downloader.destPath);
		} catch (IOException e) {
			downloader.fileError = true;
			entity.consumeContent();
			return false;
		}
		InputStream in = entity.getContent();
		try {
			byte[] buffer = new byte[8192];
			int count;
			while (!downloader.cancelled && (count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
				downloader.bytesDownloaded += count;
				downloader.reportProgress();
			}
		} finally {
			in.close();
			out.close();
		}
		return true;
	}
}
