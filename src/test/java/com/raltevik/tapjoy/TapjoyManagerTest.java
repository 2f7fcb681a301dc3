/*
 * Checks that TapjoyManager reports a closed offer wall to the engine and forwards activity start
 * and stop to Tapjoy. Both behaviours are checked with a working SDK key and with an empty key
 * whose connect fails.
 */
package com.raltevik.tapjoy;

import static org.junit.Assert.assertEquals;

import com.raltevik.crt.ext.AppGlue;
import com.raltevik.robolectric.AppStart;
import com.tapjoy.Tapjoy;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TapjoyManagerTest {
	@Test
	public void offerWallShownAndClosedReachesEngine() {
		TapjoyManager manager = new TapjoyManager(AppStart.launch().get(), "sdk-key", false);
		manager.showOfferWall("wall", "player1");
		assertEquals("player1", Tapjoy.getUserID());
		// The engine log keeps growing across launches within a test, so the count reaches 2 after
		// the second manager.
		assertEquals(1, Collections.frequency(AppStart.engineLog(), "onOfferWallClosed"));
		// A wall that cannot load (Tapjoy not connected) is closed for the engine too.
		new TapjoyManager(AppStart.launch().get(), "", false).showOfferWall("wall", "player1");
		assertEquals(2, Collections.frequency(AppStart.engineLog(), "onOfferWallClosed"));
	}

	@Test
	public void startStopForwardedOnlyAfterConnect() {
		ActivityController<AppGlue> failed = AppStart.launch();
		// With an empty key the connect fails, and the later pause and stop are not forwarded.
		new TapjoyManager(failed.get(), "", false);
		failed.pause().stop();
		assertEquals(0, Tapjoy.getStartedActivities());

		ActivityController<AppGlue> connected = AppStart.launch();
		new TapjoyManager(connected.get(), "sdk-key", false);
		// Connecting counts the already-started activity once; stop lowers the count to 0 and
		// start raises it again.
		assertEquals(1, Tapjoy.getStartedActivities());
		connected.pause().stop();
		assertEquals(0, Tapjoy.getStartedActivities());
		connected.start();
		assertEquals(1, Tapjoy.getStartedActivities());
	}
}
