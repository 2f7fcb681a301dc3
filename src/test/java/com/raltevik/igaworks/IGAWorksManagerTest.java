/*
 * Checks that IGAWorksManager ties IGAWorks sessions to the activity's pause and resume. It also
 * checks that it records adbrix events and purchases, and gates LiveOps push setup on a user id.
 * The IgawCommon, IgawAdbrix and IgawLiveOps classes expose static counters and logs. Each
 * assertion therefore compares against a count read earlier, or against the last entries of a log,
 * rather than whole values.
 */
package com.raltevik.igaworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.igaworks.IgawCommon;
import com.igaworks.adbrix.IgawAdbrix;
import com.igaworks.liveops.IgawLiveOps;
import com.raltevik.crt.ext.AppGlue;
import com.raltevik.robolectric.AppStart;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class IGAWorksManagerTest {
	private static <T> List<T> last(List<T> list, int n) {
		// Requires n <= list.size(); for a shorter list subList throws IndexOutOfBoundsException.
		return list.subList(list.size() - n, list.size());
	}

	@Test
	public void sessionsFollowPauseAndResumeWithEventsAndPurchase() {
		ActivityController<AppGlue> controller = AppStart.launch();
		// Read before the manager exists, because launching the app may already have moved the
		// static count.
		int sessions = IgawCommon.getSessionCount();
		IGAWorksManager manager = new IGAWorksManager(controller.get());
		controller.pause();
		assertFalse(IgawCommon.isSessionOpen());
		controller.resume();
		assertTrue(IgawCommon.isSessionOpen());
		// One pause and resume after the read leaves the session count two higher.
		assertEquals(sessions + 2, IgawCommon.getSessionCount());

		// The third argument picks the event kind: true records firstTimeExperience, false records
		// retention.
		manager.trackEvent("tutorial", "done", true);
		manager.trackEvent("level", "won", false);
		assertEquals(Arrays.asList("firstTimeExperience(tutorial, done)", "retention(level, won)"), last(IgawAdbrix.getEvents(), 2));
		// The recorded purchase carries the price 2.5 and a quantity of 1 that the call does not
		// pass.
		manager.trackPurchase("order1", "gems", "Gems", 2.5f, "USD", "shop");
		assertEquals(Arrays.asList("purchase(order1, gems, Gems, 2.5, 1, USD, shop)"), last(IgawAdbrix.getPurchases(), 1));
	}

	@Test
	public void pushOnlyAfterUserId() {
		ActivityController<AppGlue> controller = AppStart.launch();
		IGAWorksManager manager = new IGAWorksManager(controller.get());
		int resumes = IgawLiveOps.getResumeCount();
		// Without a user id, initPush refuses, LiveOps stays uninitialized and its resume count
		// ignores the activity.
		assertFalse(manager.initPush());
		assertFalse(IgawLiveOps.isInitialized());
		controller.pause().resume();
		assertEquals(resumes, IgawLiveOps.getResumeCount());

		manager.setUserId("player1");
		assertEquals("player1", IgawCommon.getUserId());
		assertTrue(manager.initPush());
		assertTrue(IgawLiveOps.isInitialized());
		controller.pause().resume();
		// Once push is initialized, one pause and resume adds two to the LiveOps resume count.
		assertEquals(resumes + 2, IgawLiveOps.getResumeCount());
		manager.setPushTargetingData("level", 5);
		assertEquals(5, IgawLiveOps.getTargetingData().get("level"));
		manager.sendClientPush(60, "Come back", 7, false);
		// The seven-argument form records a bigText push, with the image, subtitle and title
		// placed before the id and flag.
		manager.sendClientPush(90, "Running", 7, true, "Background", "Sub", "Title");
		assertEquals(Arrays.asList("normal(60, Come back, 7, false)", "bigText(90, Running, Background, Sub, Title, 7, true)"),
				last(IgawLiveOps.getPushes(), 2));
	}
}
