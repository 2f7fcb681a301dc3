/*
 * Stand-in for the APK expansion downloader library (not served by any registry): the client side
 * of the link between the downloader service and the app's downloader activity.
 */
package com.google.android.vending.expansion.downloader;

/**
 * What the downloader service tells its clients: the service itself once connected, then every
 * state change and progress report.
 */
public interface IDownloaderClient {
	int STATE_IDLE = 1;
	int STATE_DOWNLOADING = 2;
	int STATE_COMPLETED = 3;
	int STATE_PAUSED_BY_REQUEST = 4;
	int STATE_FAILED_UNLICENSED = 5;
	int STATE_FAILED_CANCELED = 6;

	void onServiceConnected(IDownloaderService service);

	void onDownloadStateChanged(int newState);

	void onDownloadProgress(DownloadProgressInfo progress);
}
