/*
 * Stand-in for Google Play Games' Achievements API (com.google.android.gms, not served here). The
 * player's achievements live in memory, defined by define() (a test's call); unlock marks one
 * unlocked, load answers STATUS_OK with them, and the achievements activity is named by an intent.
 */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Achievements {
	public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

	public static class LoadAchievementsResult {
		private final Status _status;
		private AchievementBuffer _achievements;

		LoadAchievementsResult(Status status, AchievementBuffer achievements) {
			_status = status;
			_achievements = achievements;
		}

		public Status getStatus() {
			return _status;
		}

		public AchievementBuffer getAchievements() {
			return _achievements;
		}

		public void release() {
			_achievements = null;
		}
	}

	private final List<Achievement> _achievements = new ArrayList<Achievement>();

	/**
	 * Replaces the player's achievements.
	 */
	public void define(Achievement... achievements) {
		_achievements.clear();
		_achievements.addAll(Arrays.asList(achievements));
	}

	public Achievement get(String achievementId) {
		for (Achievement achievement : _achievements) {
			if (achievement.getAchievementId().equals(achievementId)) {
				return achievement;
			}
		}
		return null;
	}

	public void unlock(GoogleApiClient client, String achievementId) {
		Achievement achievement = get(achievementId);
		if (achievement != null) {
			achievement.unlock();
		}
	}

	public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
		return new PendingResult<LoadAchievementsResult>(
				new LoadAchievementsResult(new Status(GamesStatusCodes.STATUS_OK), new AchievementBuffer(_achievements)));
	}

	public Intent getAchievementsIntent(GoogleApiClient client) {
		return new Intent(ACTION_SHOW_ACHIEVEMENTS);
	}
}
