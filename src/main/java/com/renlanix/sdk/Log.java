package com.renlanix.sdk;

/**
 * The SDK's log: android.util.Log under the tag given.
 */
public class Log {
	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
