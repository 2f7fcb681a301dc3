/*
 * Stand-in for the APK expansion downloader library (not served by any registry): what a client
 * may ask of the downloader service.
 */
package com.google.android.vending.expansion.downloader;

public interface IDownloaderService {
	void requestPauseDownload();

	void requestContinueDownload();

	void requestAbortDownload();
}
