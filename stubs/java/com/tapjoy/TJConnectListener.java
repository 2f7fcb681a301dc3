/*
 * Stand-in for Tapjoy's connect listener (com.tapjoy).
 */
package com.tapjoy;

public interface TJConnectListener {
	void onConnectSuccess();
	void onConnectFailure();
}
