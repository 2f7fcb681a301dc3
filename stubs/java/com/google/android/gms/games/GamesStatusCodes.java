/*
 * Stand-in for Google Play Games' GamesStatusCodes (com.google.android.gms, not served here).
 */
package com.google.android.gms.games;

public final class GamesStatusCodes {
	public static final int STATUS_OK = 0;
}
