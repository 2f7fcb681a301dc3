/*
 * Tests Banner, a WebView in layout that loads an ad URL built from its adUnitId1 attribute. While
 * the page loads, it shows a single "loading..." TextView child. page() plays a WebView client's
 * callbacks by hand, and setConnected drives what ConnectivityManager reports. After a page error
 * while online, the banner reloads 10 seconds later, up to three errors. After a page error while
 * offline, it registers a connectivity receiver and reloads once a connection comes back.
 */
package com.renlanix.sdk.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.renlanix.sdk.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {
	private static final String AD = "https://ad.adserver.example/ma/1.0/arh?auid=";

	/**
	 * A new activity per test instance, so each test starts with no content and no receivers.
	 */
	private Activity _activity = Robolectric.buildActivity(Activity.class).setup().get();

	/** The README's example: a banner in a layout with its adUnitId1. */
	private Banner inflate() {
		// The ad URL is the fixed prefix followed by the unit id, here AD + 5150.
		Banner banner = new Banner(_activity, Robolectric.buildAttributeSet().addAttribute(R.attr.adUnitId1, "5150").build());
		_activity.setContentView(banner);
		return banner;
	}

	/** The page's part as a WebView plays it: started, maybe failed, then finished. */
	private static void page(Banner banner, boolean fails) {
		WebViewClient client = banner.getWebViewClient();
		client.onPageStarted(banner, AD + 5150, null);
		if (fails) {
			client.onReceivedError(banner, WebViewClient.ERROR_HOST_LOOKUP, "no host", AD + 5150);
		}
		client.onPageFinished(banner, AD + 5150);
	}

	private static boolean loading(Banner banner) {
		// True only when the placeholder is the banner's single child.
		return banner.getChildCount() == 1 && ((TextView)banner.getChildAt(0)).getText().toString().equals("loading...");
	}

	private void setConnected(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager)_activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The final flag is the connected state that the banner reads when a page fails.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, connected));
	}

	private boolean listening() {
		return shadowOf(_activity.getApplication()).getRegisteredReceivers().stream()
				.anyMatch(w -> w.getIntentFilter().hasAction(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Test
	public void loadsTheAdUnitWithPlaceholderUntilFinished() {
		Banner banner = inflate();
		assertEquals(AD + 5150, shadowOf(banner).getLastLoadedUrl());
		assertTrue(loading(banner));
		page(banner, false);
		assertEquals(0, banner.getChildCount());
	}

	@Test
	public void errorWhileConnectedRetriesAfterTenSecondsUpToThreeErrors() {
		setConnected(true);
		Banner banner = inflate();
		for (int error = 1; error <= 3; error++) {
			page(banner, true);
			assertFalse(loading(banner));
			// At 9999 ms no reload yet; the next 1 ms reaches 10 s and triggers it, for errors 1
			// and 2 only.
			ShadowLooper.idleMainLooper(9999, TimeUnit.MILLISECONDS);
			assertFalse(loading(banner));
			ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
			assertEquals("retry after error " + error, error < 3, loading(banner));
		}
		// Errors while online never register the connectivity receiver.
		assertFalse(listening());
	}

	@Test
	public void errorWhileOfflineWaitsForConnectionThenReloadsOnce() {
		setConnected(false);
		Banner banner = inflate();
		page(banner, true);
		assertTrue(listening());
		_activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// A broadcast while still offline changes nothing, even after 10 seconds, and the receiver
		// stays registered.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertFalse(loading(banner));
		assertTrue(listening());

		setConnected(true);
		_activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		// Once online, the broadcast reloads the banner and the receiver is unregistered.
		assertTrue(loading(banner));
		assertFalse(listening());
	}
}
