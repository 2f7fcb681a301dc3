/*
 * Tests GooglePlayGamesManager's connection flow against the GoogleApiClient and Games classes on
 * the test classpath. Their static controls set the signed-in player (signIn) and seed
 * achievements (define). Each state change the manager reports to the engine is read back through
 * states() as "(state, playerId)". A connect first reports 1, then settles on 2 with the player
 * id, or 0 without one. Sign-in and the achievements screen are started as activities for result;
 * started() takes the next one, and answer() hands back a result code.
 */
package com.raltevik.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.Achievements;
import com.raltevik.crt.ext.AppGlue;
import com.raltevik.robolectric.AppStart;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayGamesManagerTest {
	private ActivityController<AppGlue> _controller;
	private GooglePlayGamesManager _manager;

	@Before
	public void setUp() {
		// The signed-in player is static, so it is reset here to make every test begin signed out.
		GoogleApiClient.signIn(null);
		// "won" starts unlocked and "steps" starts only revealed, which the unlock and sign-in
		// tests rely on.
		Games.Achievements.define(new Achievement("won", Achievement.TYPE_STANDARD, Achievement.STATE_UNLOCKED, 0),
				new Achievement("steps", Achievement.TYPE_INCREMENTAL, Achievement.STATE_REVEALED, 3));
		_controller = AppStart.launch();
		_manager = new GooglePlayGamesManager(_controller.get());
	}

	/** The connection states reported to the engine, as "(state, playerId)". */
	private static List<String> states() {
		return AppStart.engineCalls("GooglePlayGamesManager.onConnectionStateChanged");
	}

	private IntentForResult started(String action) {
		// Returns null when no activity was started, so the action check would then fail with a
		// NullPointerException.
		IntentForResult started = shadowOf(_controller.get()).getNextStartedActivityForResult();
		assertEquals(action, started.intent.getAction());
		return started;
	}

	private void answer(IntentForResult started, int result) {
		shadowOf(_controller.get()).receiveResult(started.intent, result, null);
	}

	@Test
	public void connectWithoutPlayerOrDialogPermission() {
		_manager.connect(false);
		// With no player and dialogs not allowed, the connect goes 1 then 0 without starting the
		// sign-in screen.
		assertEquals(Arrays.asList("(1, null)", "(0, null)"), states());
		assertNull(shadowOf(_controller.get()).getNextStartedActivityForResult());
		assertFalse(_manager.isConnected());
	}

	@Test
	public void signInThroughResolution() {
		_manager.connect(true);
		states();
		// The first dialog-allowed attempt fails on the sign-in screen, adding (1, null) and (0,
		// null).
		answer(started(GoogleApiClient.ACTION_SIGN_IN), GamesActivityResultCodes.RESULT_SIGN_IN_FAILED);
		_manager.connect(true);
		states();
		IntentForResult signIn = started(GoogleApiClient.ACTION_SIGN_IN);
		// The sign-in screen is started with request code 9001; answer() delivers the result under
		// that intent.
		assertEquals(9001, signIn.requestCode);
		// The player must be signed in before RESULT_OK arrives so the retried connection finds p1
		// and reports (2, p1).
		GoogleApiClient.signIn("p1");
		answer(signIn, Activity.RESULT_OK);
		assertEquals(Arrays.asList("(1, null)", "(0, null)", "(1, null)", "(2, p1)"), states());
		assertEquals("p1", _manager.getPlayerId());
		assertTrue(_manager.isAchievementUnlocked("won"));
		assertFalse(_manager.isAchievementUnlocked("steps"));
	}

	@Test
	public void unlock() {
		// Unlocking while disconnected leaves the achievement revealed; the same call after
		// connecting unlocks it.
		_manager.unlockAchievement("steps");
		assertEquals(Achievement.STATE_REVEALED, Games.Achievements.get("steps").getState());
		GoogleApiClient.signIn("p1");
		_manager.connect(false);
		states();
		_manager.unlockAchievement("steps");
		assertEquals(Achievement.STATE_UNLOCKED, Games.Achievements.get("steps").getState());
		assertTrue(_manager.isAchievementUnlocked("steps"));
	}

	@Test
	public void achievementsDialogAskingReconnect() {
		GoogleApiClient.signIn("p1");
		_manager.connect(false);
		states();
		_manager.showAchievementsDialog();
		answer(started(Achievements.ACTION_SHOW_ACHIEVEMENTS), GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED);
		// RESULT_RECONNECT_REQUIRED from the achievements screen drops the connection and reports
		// (0, null).
		assertEquals(Arrays.asList("(1, null)", "(2, p1)", "(0, null)"), states());
		assertFalse(_manager.isConnected());
	}

	@Test
	public void stopStartAndDisconnect() {
		GoogleApiClient.signIn("p1");
		_manager.connect(false);
		states();
		_controller.stop();
		_controller.start();
		states();
		_manager.disconnect();
		// Trace: connect gives (1, null) and (2, p1). Stop gives (0, null). Start reconnects with
		// (1, null) and (2, p1). Disconnect gives (0, null) and also signs the player out.
		assertEquals(Arrays.asList("(1, null)", "(2, p1)", "(0, null)", "(1, null)", "(2, p1)", "(0, null)"), states());
		assertNull(GoogleApiClient.getSignedInPlayerId());
		// Signing in again after the sign-out asks the user.
		_manager.connect(true);
		states();
		started(GoogleApiClient.ACTION_SIGN_IN);
	}
}
