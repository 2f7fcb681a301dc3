/*
 * Exercises GooglePlayMonetizationAdapter against an in-process InAppBillingService that the test
 * fills with products. _start can bind that service to the billing BIND intent, generate an RSA
 * key pair, and give the adapter the public key in Base64. _play.pay(privateKey) prepares a paid
 * purchase signed with that key. _buyScreen then plays the purchase screen: it returns the flow's
 * intent to AppGlue's onActivityResult and rebuilds the receipt the engine should get. Engine
 * callbacks are read through AppStart.engineCalls after ShadowGLSurfaceView.idle runs the queued
 * work.
 */
package com.raltevik.monetization;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.InAppBillingService;
import com.raltevik.crt.ext.AppGlue;
import com.raltevik.robolectric.AppStart;
import com.raltevik.robolectric.ShadowGLSurfaceView;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayMonetizationAdapterTest {
	private static final String PREFIX = "GooglePlayMonetizationAdapter.";
	private AppGlue _glue;
	private InAppBillingService _play;
	private KeyPair _keys;

	private GooglePlayMonetizationAdapter _start(boolean withPlay) throws Exception {
		_glue = AppStart.launch().get();
		_play = new InAppBillingService(_glue);
		// Prices are in micros: 1990000 becomes 1.99 and 500000 becomes 0.5 in the engine report.
		_play.addProduct("gold", "$1.99", 1990000, "USD", "Gold Pack  (Game)", "Bars");
		_play.addProduct("coin", "$0.50", 500000, "USD", "(Game)", "Coins");
		if (withPlay) {
			// Without this binding, the adapter's bind to the billing service finds no service,
			// which callsBeforeSetupAndWithoutPlay covers.
			shadowOf(_glue.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
					new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
					new ComponentName("com.android.vending", "InAppBillingService"), _play);
		}
		// A fresh key pair per adapter, so a purchase signed with any other private key fails
		// verification.
		_keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		String key = Base64.getEncoder().encodeToString(_keys.getPublic().getEncoded());
		return new GooglePlayMonetizationAdapter(_glue, key, false);
	}

	/** The buy screen: hands the flow's result back to AppGlue; returns the purchase receipt. */
	private String _buyScreen() {
		ShadowGLSurfaceView.idle();
		ShadowActivity.IntentSenderRequest request = shadowOf(_glue).getLastIntentSenderRequest();
		Intent flow = shadowOf(((RoboIntentSender)request.intentSender).getPendingIntent()).getSavedIntent();
		// A RESPONSE_CODE of 0 counts as paid; any other code, or a missing one (default 1), is
		// answered as cancelled.
		int result = flow.getIntExtra("RESPONSE_CODE", 1) == 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
		shadowOf(_glue).callOnActivityResult(request.requestCode, result, flow);
		ShadowGLSurfaceView.idle();
		return String.format("{ \"originalJson\" : %s, \"signature\" : \"%s\" }",
				flow.getStringExtra("INAPP_PURCHASE_DATA"), flow.getStringExtra("INAPP_DATA_SIGNATURE"));
	}

	private List<String> _owned() throws Exception {
		// Asks the billing service directly (API version 3) which in-app items it still holds,
		// bypassing the adapter.
		return _play.getPurchases(3, _glue.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
	}

	@Test
	public void productInfo() throws Exception {
		GooglePlayMonetizationAdapter adapter = _start(true);
		ShadowGLSurfaceView.idle();
		adapter.startProductInfoGetting();
		for (String id : asList("gold", "ruby", "coin")) {
			adapter.prepareProductInfoGetting(id);
		}
		adapter.finishProductInfoGetting();
		ShadowGLSurfaceView.idle();
		// Results come in request order. The unknown "ruby" is reported invalid. Each title loses
		// its "(Game)" suffix and is trimmed: "Gold Pack  (Game)" becomes "Gold Pack" and "(Game)"
		// becomes empty.
		assertEquals(asList("onProductInfoStart", "onProductInfoValid(gold, $1.99, Gold Pack, Bars, 1.99, USD)",
				"onProductInfoInvalid(ruby)", "onProductInfoValid(coin, $0.50, , Coins, 0.5, USD)", "onProductInfoFinish"), AppStart.engineCalls(PREFIX));
	}

	@Test
	public void purchaseUnpaidPaidAndForged() throws Exception {
		GooglePlayMonetizationAdapter adapter = _start(true);
		ShadowGLSurfaceView.idle();
		adapter.purchaseProduct("gold", "");
		// No pay() yet, so this flow is cancelled and gold is reported false.
		_buyScreen();
		_play.pay(_keys.getPrivate());
		adapter.purchaseProduct("gold", "");
		// Coin is requested while gold's flow is still open and is reported false before gold
		// finishes.
		adapter.purchaseProduct("coin", "");
		String gold = _buyScreen();
		// Coin is signed with an unrelated key, so its receipt fails verification and it is
		// reported false.
		_play.pay(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate());
		adapter.purchaseProduct("coin", "");
		_buyScreen();
		assertEquals(asList("onPurchaseFinished(gold, false, )", "onPurchaseFinished(coin, false, )",
				"onPurchaseFinished(gold, true, " + gold + ")", "onPurchaseFinished(coin, false, )"), AppStart.engineCalls(PREFIX));
	}

	@Test
	public void consumableIsConsumedBeforeItIsReported() throws Exception {
		GooglePlayMonetizationAdapter adapter = _start(true);
		ShadowGLSurfaceView.idle();
		adapter.markProductConsumable("coin");
		_play.pay(_keys.getPrivate());
		adapter.purchaseProduct("coin", "");
		String coin = _buyScreen();
		assertEquals(asList("onPurchaseFinished(coin, true, " + coin + ")"), AppStart.engineCalls(PREFIX));
		// The consumable coin was reported bought and is no longer owned by the service.
		assertEquals(asList(), _owned());
	}

	@Test
	public void restore() throws Exception {
		GooglePlayMonetizationAdapter adapter = _start(true);
		ShadowGLSurfaceView.idle();
		String[] receipts = new String[2];
		for (int i = 0; i < 2; ++i) {
			_play.pay(_keys.getPrivate());
			adapter.purchaseProduct(i == 0 ? "gold" : "coin", "");
			receipts[i] = _buyScreen();
		}
		// Coin is marked consumable only now, so the restore below is what consumes it.
		adapter.markProductConsumable("coin");
		// Clearing the log drops the earlier purchase reports, leaving only the restore's calls
		// for the assertion.
		ShadowLog.clear();
		adapter.getPurchasedProducts();
		ShadowGLSurfaceView.idle();
		assertEquals(asList("onPurchaseFinished(gold, true, " + receipts[0] + ")", "onRestoreFinished(true)",
				"onPurchaseFinished(coin, true, " + receipts[1] + ")"), AppStart.engineCalls(PREFIX));
		// Restore reports gold, then onRestoreFinished(true), then coin; afterwards the service
		// holds gold alone, so coin was consumed.
		assertEquals(asList("gold"), _owned());
	}

	@Test
	public void callsBeforeSetupAndWithoutPlay() throws Exception {
		for (boolean withPlay : new boolean[] { false, true }) {
			GooglePlayMonetizationAdapter adapter = _start(withPlay);
			// No idle before these calls, so they arrive before the billing setup has run.
			ShadowLog.clear();
			adapter.startProductInfoGetting();
			adapter.prepareProductInfoGetting("ruby");
			adapter.finishProductInfoGetting();
			adapter.purchaseProduct("gold", "");
			adapter.getPurchasedProducts();
			ShadowGLSurfaceView.idle();
			// Info waits for setup; a purchase before it fails and a restore is dropped.
			assertEquals(withPlay ? asList("onPurchaseFinished(gold, false, )", "onProductInfoStart", "onProductInfoInvalid(ruby)",
					"onProductInfoFinish") : asList("onPurchaseFinished(gold, false, )"), AppStart.engineCalls(PREFIX));
		}
	}
}
