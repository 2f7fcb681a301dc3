/*
 * Stand-in for Google Play Games' Games entry point (com.google.android.gms, not served here):
 * the API and scope a client asks for, the Players and Achievements APIs, and sign-out, which
 * signs the device's player out.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.achievement.Achievements;

public final class Games {
	public static final Api API = new Api("Games.API");
	public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
	public static final Players Players = new Players();
	public static final Achievements Achievements = new Achievements();

	public static void signOut(GoogleApiClient client) {
		GoogleApiClient.signIn(null);
	}
}
