package com.talnelix;

/**
 * Told of a FileDownloader's status changes and progress, on the download thread.
 */
public interface FileDownloaderListener {
	void onDownloadStatusChange(int status, FileDownloader downloader);

	void onProgressUpdate(int progress, FileDownloader downloader);
}
