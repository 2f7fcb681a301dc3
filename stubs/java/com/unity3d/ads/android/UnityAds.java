/*
 * Stand-in for Unity Ads' old API (com.unity3d.ads.android, not served by any registry): init
 * fetches on the main looper, after which an ad is ready; show plays it through at once (started,
 * completed not skipped, hidden) with the zone as its reward key, and keeps the options it got.
 */
package com.unity3d.ads.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class UnityAds {
	private static boolean _debugMode;
	private static boolean _testMode;
	private static Activity _activity;
	private static IUnityAdsListener _listener;
	private static boolean _fetched;
	private static String _zone = "default";
	private static Map<String, Object> _lastOptions;
	private static int _shown;

	public static void setDebugMode(boolean debugMode) {
		_debugMode = debugMode;
	}

	public static void setTestMode(boolean testMode) {
		_testMode = testMode;
	}

	public static void init(Activity activity, String gameId, IUnityAdsListener listener) {
		_activity = activity;
		_listener = listener;
		_fetched = false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				_fetched = true;
				_listener.onFetchCompleted();
			}
		});
	}

	public static String getSDKVersion() {
		return "stand-in";
	}

	public static boolean setZone(String zoneId) {
		_zone = zoneId;
		return true;
	}

	public static boolean canShowAds() {
		return _fetched;
	}

	public static boolean canShow() {
		return _fetched && _activity != null;
	}

	public static boolean show() {
		return show(null);
	}

	public static boolean show(Map<String, Object> options) {
		if (!canShow()) {
			return false;
		}
		_lastOptions = options;
		_shown++;
		_listener.onShow();
		_listener.onVideoStarted();
		_listener.onVideoCompleted(_zone, false);
		_listener.onHide();
		return true;
	}

	public static void changeActivity(Activity activity) {
		_activity = activity;
	}

	/** How many ads were shown since the start. */
	public static int getShownCount() {
		return _shown;
	}

	/** The options of the last ad shown (null when it got none). */
	public static Map<String, Object> getLastOptions() {
		return _lastOptions;
	}
}
