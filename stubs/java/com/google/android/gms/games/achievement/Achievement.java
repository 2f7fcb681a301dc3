/*
 * Stand-in for Google Play Games' Achievement (com.google.android.gms, not served here): one
 * achievement of the player, as the service keeps it.
 */
package com.google.android.gms.games.achievement;

public class Achievement {
	public static final int STATE_UNLOCKED = 0;
	public static final int STATE_REVEALED = 1;
	public static final int TYPE_STANDARD = 0;
	public static final int TYPE_INCREMENTAL = 1;

	private final String _achievementId;
	private final int _type;
	private int _state;
	private final int _currentSteps;

	public Achievement(String achievementId, int type, int state, int currentSteps) {
		_achievementId = achievementId;
		_type = type;
		_state = state;
		_currentSteps = currentSteps;
	}

	public String getAchievementId() {
		return _achievementId;
	}

	public int getType() {
		return _type;
	}

	public int getState() {
		return _state;
	}

	public int getCurrentSteps() {
		return _currentSteps;
	}

	void unlock() {
		_state = STATE_UNLOCKED;
	}
}
