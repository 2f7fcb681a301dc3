/*
 * Stand-in for Google Play services' GoogleApiClient (com.google.android.gms, not served here).
 * The device's signed-in player lives in memory: nobody is signed in until signIn(playerId) is
 * called (a test's call, standing for the user). connect() answers on the main looper: without a
 * player it fails with a resolution that starts the sign-in activity for result, with one it
 * connects and calls onConnected.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
	public static final String ACTION_SIGN_IN = "com.google.android.gms.games.SIGN_IN";

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);
		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final GoogleApiClient _client = new GoogleApiClient();

		public Builder(Context context) {
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			_client._callbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			_client._failedListener = listener;
			return this;
		}

		public Builder addApi(Api api) {
			return this;
		}

		public Builder addScope(Scope scope) {
			return this;
		}

		public GoogleApiClient build() {
			return _client;
		}
	}

	private static String _playerId;

	private ConnectionCallbacks _callbacks;
	private OnConnectionFailedListener _failedListener;
	private boolean _connected;

	/**
	 * Signs the device's player in (null signs out).
	 */
	public static void signIn(String playerId) {
		_playerId = playerId;
	}

	public static String getSignedInPlayerId() {
		return _playerId;
	}

	public boolean isConnected() {
		return _connected;
	}

	public void connect() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (_connected) {
					return;
				}
				if (_playerId == null) {
					_failedListener.onConnectionFailed(new ConnectionResult(new Intent(ACTION_SIGN_IN)));
				}
				else {
					_connected = true;
					_callbacks.onConnected(null);
				}
			}
		});
	}

	public void disconnect() {
		_connected = false;
	}
}
