package com.talnelix;

/**
 * Run by the downloader when it ends. On the UI thread it picks what SaveToDevice shows next.
 */
class SaveStatusListener implements Runnable {
	private final SaveToDevice activity;

	SaveStatusListener(SaveToDevice activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				FileDownloader downloader = activity.downloader;
				if (downloader.getStatus() == 2)
					activity.onDownloadComplete();
				else if (downloader.isFileError())
					activity.onFileError();
				else
					activity.onError();
			}
		});
	}
}
