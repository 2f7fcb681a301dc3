/*
 * Stand-in for OneStore's IAP plugin (com.skplanet.dodo): whether a request may bring up the
 * store's screens. The in-memory plugin shows none.
 */
package com.skplanet.dodo;

public enum ProcessType {
	FOREGROUND_IF_NEEDED,
	BACKGROUND_ONLY
}
