/*
 * Stand-in for IGAWorks' common analytics API (com.igaworks, not served by any registry): keeps in
 * memory whether a session is open, how many were started, and the user id.
 */
package com.igaworks;

import android.app.Activity;
import android.content.Context;

public class IgawCommon {
	private static boolean _sessionOpen;
	private static int _sessions;
	private static String _userId;

	public static void startSession(Activity activity) {
		_sessionOpen = true;
		_sessions++;
	}

	public static void endSession() {
		_sessionOpen = false;
	}

	public static void setUserId(Context context, String userId) {
		_userId = userId;
	}

	public static boolean isSessionOpen() {
		return _sessionOpen;
	}

	/** How many sessions were started since the start. */
	public static int getSessionCount() {
		return _sessions;
	}

	public static String getUserId() {
		return _userId;
	}
}
