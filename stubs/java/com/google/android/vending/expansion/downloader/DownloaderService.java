/*
 * Stand-in for the APK expansion downloader library (not served by any registry): the downloader
 * service that the app subclasses and names in its manifest. Nothing is downloaded from any
 * server: a download starts with the licence check, and the licence server stand-in always
 * refuses, so every download ends in STATE_FAILED_UNLICENSED.
 */
package com.google.android.vending.expansion.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class DownloaderService extends Service implements IDownloaderService {
	private int _state = IDownloaderClient.STATE_IDLE;

	@Override
	public void onCreate() {
		super.onCreate();
		DownloaderClientMarshaller.serviceCreated(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		_download();
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		DownloaderClientMarshaller.serviceDestroyed(this);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** Tells a newly linked client the service and its current state. */
	void attach(IDownloaderClient client) {
		client.onServiceConnected(this);
		client.onDownloadStateChanged(_state);
	}

	private void _download() {
		// The licence check comes first, and the licence server always refuses.
		_setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
	}

	private void _setState(int state) {
		_state = state;
		for (IDownloaderClient client : DownloaderClientMarshaller.clients(this)) {
			client.onDownloadStateChanged(state);
		}
	}

	// IDownloaderService members

	@Override
	public void requestPauseDownload() {
		_setState(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
	}

	@Override
	public void requestContinueDownload() {
		_download();
	}

	@Override
	public void requestAbortDownload() {
		_setState(IDownloaderClient.STATE_FAILED_CANCELED);
		stopSelf();
	}
}
