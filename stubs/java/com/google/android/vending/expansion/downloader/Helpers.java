/*
 * Stand-in for the APK expansion downloader library (not served by any registry).
 * Skeleton: to be completed.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Helpers {
	public static String getExpansionAPKFileName(Context context, boolean mainFile, int versionCode) {
		return (mainFile ? "main." : "patch.") + versionCode + "." + context.getPackageName() + ".obb";
	}

	public static String generateSaveFileName(Context context, String fileName) {
		return new File(Environment.getExternalStorageDirectory(), "Android/obb/" + context.getPackageName() + "/" + fileName).getPath();
	}
}
