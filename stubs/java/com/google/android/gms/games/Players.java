/*
 * Stand-in for Google Play Games' Players API (com.google.android.gms, not served here): the
 * player signed in on the device, while the client is connected.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public class Players {
	public String getCurrentPlayerId(GoogleApiClient client) {
		return client.isConnected() ? GoogleApiClient.getSignedInPlayerId() : null;
	}
}
