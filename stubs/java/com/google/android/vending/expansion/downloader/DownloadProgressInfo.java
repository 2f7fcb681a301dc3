/*
 * Stand-in for the APK expansion downloader library (not served by any registry): one progress
 * report of the downloader service.
 */
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {
	/** Bytes in all, bytes so far. */
	public final long overallTotal;
	public final long overallProgress;
	/** Milliseconds. */
	public final long timeRemaining;
	/** KB/s. */
	public final float currentSpeed;

	public DownloadProgressInfo(long overallTotal, long overallProgress, long timeRemaining, float currentSpeed) {
		this.overallTotal = overallTotal;
		this.overallProgress = overallProgress;
		this.timeRemaining = timeRemaining;
		this.currentSpeed = currentSpeed;
	}
}
