/*
 * Stand-in for the APK expansion downloader library (not served by any registry): expansion
 * file names and the texts of a progress report.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

public class Helpers {
	public static String getExpansionAPKFileName(Context context, boolean mainFile, int versionCode) {
		return (mainFile ? "main." : "patch.") + versionCode + "." + context.getPackageName() + ".obb";
	}

	public static String generateSaveFileName(Context context, String fileName) {
		return new File(Environment.getExternalStorageDirectory(), "Android/obb/" + context.getPackageName() + "/" + fileName).getPath();
	}

	/** E.g. "1.50MB / 4.00MB". */
	public static String getDownloadProgressString(long overallProgress, long overallTotal) {
		return String.format(Locale.US, "%.2fMB / %.2fMB", overallProgress / 1048576f, overallTotal / 1048576f);
	}

	public static int getDownloadProgressPercent(long overallProgress, long overallTotal) {
		return (int)(overallProgress * 100 / overallTotal);
	}

	/** KB/s with two decimals. */
	public static String getSpeedString(float currentSpeed) {
		return String.format(Locale.US, "%.2f", currentSpeed);
	}

	/** Milliseconds as minutes:seconds. */
	public static String getTimeRemaining(long timeRemaining) {
		long seconds = timeRemaining / 1000;
		return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
	}
}
