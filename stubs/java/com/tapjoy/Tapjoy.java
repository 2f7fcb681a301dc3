/*
 * Stand-in for the Tapjoy SDK (not served by any registry): connects at once when given an SDK
 * key, and keeps the user id and the activities started since in memory.
 */
package com.tapjoy;

import android.app.Activity;
import android.content.Context;

import java.util.Hashtable;

public class Tapjoy {
	private static boolean _debug;
	private static boolean _connected;
	private static String _userId;
	private static int _startedActivities;

	public static void setDebugEnabled(boolean enable) {
		_debug = enable;
	}

	public static void connect(Context context, String sdkKey, Hashtable<String, Object> flags, TJConnectListener listener) {
		_connected = sdkKey != null && !sdkKey.isEmpty();
		_startedActivities = 0;
		if (_connected) {
			listener.onConnectSuccess();
		} else {
			listener.onConnectFailure();
		}
	}

	public static boolean isConnected() {
		return _connected;
	}

	public static void onActivityStart(Activity activity) {
		_startedActivities++;
	}

	public static void onActivityStop(Activity activity) {
		_startedActivities--;
	}

	/** Activities started and not stopped since connect, as told by onActivityStart/Stop. */
	public static int getStartedActivities() {
		return _startedActivities;
	}

	public static void setUserID(String userId) {
		_userId = userId;
	}

	public static String getUserID() {
		return _userId;
	}

	public static TJPlacement getPlacement(String placementName, TJPlacementListener listener) {
		return new TJPlacement(listener);
	}
}
