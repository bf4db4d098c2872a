/*
 * Downloads one URL to a file path through a FileDownloadTask on a background thread that the
 * constructor starts at once. Status changes and progress go to an optional listener. finish sets
 * status 2 and then runs the optional onComplete on whichever thread calls it.
 */
package com.talnelix;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

public class FileDownloader {
	private Thread thread = null;
	boolean cancelled = false;
	protected String mUrl = null;
	int maxAttempts = 10;
	/**
	 * The divisor for getProgressPercent. At this value, 500000 downloaded bytes gives 100 ×
	 * 500000 / 9999999, which truncates to 5.
	 */
	long totalBytes = 9999999;
	String destPath = null;
	long bytesDownloaded = 0;
	private FileDownloaderListener listener = null;
	private int status = 0;
	Runnable onComplete = null;
	boolean fileError = false;
	private Runnable worker = new FileDownloadTask(this);

	public FileDownloader(String url, String path, FileDownloaderListener cb, Runnable onComplete) {
		destPath = path;
		this.listener = cb;
		this.onComplete = onComplete;
		mUrl = url;
		thread = new Thread(worker);
		// The thread starts inside the constructor, so the worker may run before setListener is
		// ever called; early status changes reach only the listener passed here.
		thread.start();
	}
	final void finish() {
		setStatus(2);
		if (onComplete != null) {
			onComplete.run();
		}
	}
	final void setStatus(int status) {
		this.status = status;
		if (listener != null) {
			listener.onDownloadStatusChange(status, this);
		}
	}

	final void reportProgress() {
		if (listener != null) {
			listener.onProgressUpdate(this.getProgressPercent(), this);
		}
	}
	public void cancel() {
		// Only sets a flag; the worker thread is not interrupted.
		cancelled = true;
	}
	public int getProgressPercent() {
		// Multiplies in long before dividing so large byte counts don't overflow, and truncates:
		// 250 of 1000 bytes gives 25, and 999 of 1000 gives 99.
		return (int) ((100L * bytesDownloaded) / totalBytes);
	}
	public HttpRequestBase getRequest() {
		return new HttpGet(mUrl);
	}
	public int getStatus() {
		return status;
	}
	public boolean isFileError() {
		return fileError;
	}
	public void setListener(FileDownloaderListener listener) {
		this.listener = listener;
	}

}
