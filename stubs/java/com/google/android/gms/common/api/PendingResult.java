/*
 * Stand-in for Google Play services' PendingResult (com.google.android.gms, not served here): a
 * result handed to its callback on the main looper, as the service answers.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R> {
	private final R _result;

	public PendingResult(R result) {
		_result = result;
	}

	public void setResultCallback(final ResultCallback<R> callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(_result);
			}
		});
	}
}
