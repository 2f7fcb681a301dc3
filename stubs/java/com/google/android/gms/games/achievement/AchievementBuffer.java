/*
 * Stand-in for Google Play Games' AchievementBuffer (com.google.android.gms, not served here):
 * the loaded achievements, readable until closed.
 */
package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.List;

public class AchievementBuffer {
	private final List<Achievement> _achievements;

	AchievementBuffer(List<Achievement> achievements) {
		_achievements = new ArrayList<Achievement>(achievements);
	}

	public int getCount() {
		return _achievements.size();
	}

	public Achievement get(int position) {
		return _achievements.get(position);
	}

	public void close() {
		_achievements.clear();
	}
}
