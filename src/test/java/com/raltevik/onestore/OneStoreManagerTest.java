/*
 * Checks OneStoreManager against the IapPlugin obtained in "development" mode, which holds two
 * products priced in KRW. Each test reads the engine callbacks logged since setup, and the manager
 * is shut down after each test.
 */
package com.raltevik.onestore;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.raltevik.crt.ext.AppGlue;
import com.raltevik.robolectric.AppStart;
import com.skplanet.dodo.IapPlugin;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class OneStoreManagerTest {
	private static final String PREFIX = "OneStoreManager.";
	private OneStoreManager _manager;
	private IapPlugin _store;

	@Before
	public void start() {
		AppGlue glue = AppStart.launch().get();
		_manager = new OneStoreManager(glue, "APP1", true);
		_store = IapPlugin.getPlugin(glue, "development");
		_store.addProduct("won", "Won", 1200.0);
		_store.addProduct("half", "Half", 1200.5);
		// Drops log lines from launch and setup so engineCalls sees only the test's own callbacks.
		ShadowLog.clear();
	}

	@After
	public void stop() {
		_manager.shutdown();
	}

	@Test
	public void productInfoWithDuplicateAndUnknownIds() {
		// "won" is reported once although asked twice, and the unknown "none" is reported invalid
		// before the finish. A price of 1200.0 shows as ₩1200 and 1200; 1200.5 keeps its fraction.
		_manager.getProductsInfo(new String[] { "won", "half", "won", "none" });
		assertEquals(asList("onProductInfoValid(won, Won, , \u20A91200, 1200, KRW)",
				"onProductInfoValid(half, Half, , \u20A91200.5, 1200.5, KRW)", "onProductInfoInvalid(none)",
				"onGetProductsInfoFinished"), AppStart.engineCalls(PREFIX));
	}

	@Test
	public void purchaseUnpaidThenPaid() {
		_manager.purchaseProduct("won");
		// Before pay(), the purchase fails with a null receipt; after it, the next purchase
		// succeeds.
		_store.pay();
		_manager.purchaseProduct("won");
		List<String> log = AppStart.engineCalls(PREFIX);
		assertEquals("onPurchaseFinished(won, false, null)", log.get(0));
		// The receipt JSON carries a TX-numbered transaction id, the app id given to the manager
		// and non-empty sign data.
		assertTrue(log.get(1), log.get(1).matches(
				"onPurchaseFinished\\(won, true, \\{\"txid\":\"TX\\d+\",\"appid\":\"APP1\",\"signdata\":\"[^\"]+\"\\}\\)"));
		assertEquals(2, log.size());
	}

	@Test
	public void restore() {
		_manager.getPurchasedProducts();
		// With nothing bought, restore reports success and no purchases.
		assertEquals(asList("onRestoreFinished(true)"), AppStart.engineCalls(PREFIX));
	}
}
