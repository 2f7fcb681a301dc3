/*
 * Checks that UnityAdsManager shows ads only after the fetch completes, and that each shown ad
 * reaches the engine as an onAdCompleted callback.
 */
package com.raltevik.unityads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.raltevik.robolectric.AppStart;
import com.unity3d.ads.android.UnityAds;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityAdsManagerTest {
	private static List<String> completed() {
		// Keeps only onAdCompleted entries from the engine log, in order.
		return AppStart.engineLog().stream().filter(m -> m.startsWith("onAdCompleted"))
				.collect(Collectors.toList());
	}

	@Test
	public void adShownWithAndWithoutCustomParameterReachesEngine() {
		UnityAdsManager manager = new UnityAdsManager(AppStart.launch().get(), "game", false);
		// Runs the main looper so the ad fetch can complete before showAd.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(manager.showAd("player1", "rewarded"));
		// A player id is passed to UnityAds as the "sid" option.
		assertEquals(Collections.singletonMap("sid", "player1"), UnityAds.getLastOptions());
		assertTrue(manager.showAd(null, null));
		assertNull(UnityAds.getLastOptions());
		// Both shows report "rewarded", although the second call passed null for it.
		assertEquals(Arrays.asList("onAdCompleted(false, rewarded)", "onAdCompleted(false, rewarded)"), completed());
	}

	@Test
	public void nothingShownBeforeFetchCompletes() {
		UnityAdsManager manager = new UnityAdsManager(AppStart.launch().get(), "game", false);
		int shown = UnityAds.getShownCount();
		// Without idling the looper the fetch has not completed, so showAd refuses and shows
		// nothing.
		assertFalse(manager.showAd("player1", "rewarded"));
		assertEquals(shown, UnityAds.getShownCount());
		assertTrue(completed().isEmpty());
	}
}
