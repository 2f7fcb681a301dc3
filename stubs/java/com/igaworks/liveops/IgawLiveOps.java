/*
 * Stand-in for IGAWorks' Live Ops push (com.igaworks.liveops, not served by any registry): keeps
 * in memory whether it was initialized, how often resumed, the targeting data and the client
 * pushes scheduled, each as the text of its call.
 */
package com.igaworks.liveops;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IgawLiveOps {
	private static boolean _initialized;
	private static int _resumes;
	private static final Map<String, Object> _targetingData = new HashMap<String, Object>();
	private static final List<String> _pushes = new ArrayList<String>();

	public static void initialize(Context context) {
		_initialized = true;
	}

	public static void resume(Context context) {
		_resumes++;
	}

	public static void setTargetingData(Context context, String key, String value) {
		_targetingData.put(key, value);
	}

	public static void setTargetingData(Context context, String key, int value) {
		_targetingData.put(key, value);
	}

	public static void setTargetingData(Context context, String key, long value) {
		_targetingData.put(key, value);
	}

	public static void setTargetingData(Context context, String key, float value) {
		_targetingData.put(key, value);
	}

	public static void setTargetingData(Context context, String key, boolean value) {
		_targetingData.put(key, value);
	}

	public static void setNormalClientPushEvent(Context context, long delaySeconds, String text, int imageResId,
			boolean showWhileAppRunning) {
		_pushes.add("normal(" + delaySeconds + ", " + text + ", " + imageResId + ", " + showWhileAppRunning + ")");
	}

	public static void setBigTextClientPushEvent(Context context, long delaySeconds, String runningAppMessage,
			String backgroundAppMessage, String subtitle, String contentTitle, int imageResId, boolean showWhileAppRunning) {
		_pushes.add("bigText(" + delaySeconds + ", " + runningAppMessage + ", " + backgroundAppMessage + ", " + subtitle + ", "
				+ contentTitle + ", " + imageResId + ", " + showWhileAppRunning + ")");
	}

	public static boolean isInitialized() {
		return _initialized;
	}

	/** How often Live Ops was resumed since the start. */
	public static int getResumeCount() {
		return _resumes;
	}

	public static Map<String, Object> getTargetingData() {
		return _targetingData;
	}

	public static List<String> getPushes() {
		return _pushes;
	}
}
