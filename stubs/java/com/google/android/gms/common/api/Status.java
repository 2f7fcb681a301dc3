/*
 * Stand-in for Google Play services' Status (com.google.android.gms, not served here): the status
 * code of a result.
 */
package com.google.android.gms.common.api;

public final class Status {
	private final int _statusCode;

	public Status(int statusCode) {
		_statusCode = statusCode;
	}

	public int getStatusCode() {
		return _statusCode;
	}
}
