/*
 * Stand-in for Google Play services' ConnectionResult (com.google.android.gms, not served here):
 * a failed connection, resolvable when it carries the intent of the activity that resolves it.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class ConnectionResult {
	private final Intent _resolution;

	public ConnectionResult(Intent resolution) {
		_resolution = resolution;
	}

	public boolean hasResolution() {
		return _resolution != null;
	}

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		if (_resolution == null) {
			throw new IntentSender.SendIntentException("no resolution");
		}
		activity.startActivityForResult(_resolution, requestCode);
	}
}
