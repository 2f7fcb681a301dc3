/*
 * Drives ObbDownloaderActivity as a downloader client, with the test playing the downloader
 * service. _open starts the app runner through ObbAppRunnerTest and launches the activity that the
 * runner started. It then connects a dynamic proxy as the IDownloaderService, and the proxy
 * records every call's method name in _asked. Each test feeds state and progress callbacks to the
 * activity, presses its buttons, and then checks three things: the shown text, which service calls
 * were made, and what ObbAppRunnerTest.settled received.
 */
package com.raltevik.crt.ext.obb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.raltevik.crt.ext.AppGlue;
import com.raltevik.crt.ext.R;
import com.raltevik.robolectric.AppStart;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ObbDownloaderActivityTest {
	/**
	 * Method names the activity called on the service, in call order. JUnit builds a new test
	 * instance for each test, so each test starts with an empty list.
	 */
	private final List<String> _asked = new ArrayList<String>();

	/** The runner waits on its downloader activity; the test is the service on the client link. */
	private ObbDownloaderActivity _open() throws Exception {
		AppGlue glue = ObbAppRunnerTest.start();
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		ObbDownloaderActivity activity = (ObbDownloaderActivity)AppStart.launchStarted(glue);
		// The proxy returns null for every call, which suits void methods; a service method
		// returning a primitive would fail when null is unboxed.
		activity.onServiceConnected((IDownloaderService)Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IDownloaderService.class }, (proxy, method, args) -> {
					_asked.add(method.getName());
					return null;
				}));
		return activity;
	}

	private static String _text(ObbDownloaderActivity activity, int id) {
		// Assumes the view with this id is a TextView; any other view fails the cast.
		return ((TextView)activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsProgressPausesResumesAndCancels() throws Exception {
		ObbDownloaderActivity activity = _open();
		activity.onDownloadStateChanged(IDownloaderClient.STATE_DOWNLOADING);
		// Total 4 << 20 = 4194304 bytes shows as 4.00MB, and done 1 << 20 shows as 1.00MB, which
		// is 25%. 90000 ms is 90 seconds, shown as 1:30. The speed 512.5 shows as 512.50 KB/s.
		activity.onDownloadProgress(new DownloadProgressInfo(4 << 20, 1 << 20, 90000, 512.5f));
		assertEquals(activity.getString(R.string.state_downloading), _text(activity, R.id.statusText));
		assertEquals(Arrays.asList("1.00MB / 4.00MB", "25%", "512.50 KB/s", "Time remaining: 1:30", "25"),
				Arrays.asList(_text(activity, R.id.progressAsFraction), _text(activity, R.id.progressAsPercentage),
						_text(activity, R.id.progressAverageSpeed), _text(activity, R.id.progressTimeRemaining),
						"" + ((ProgressBar)activity.findViewById(R.id.progressBar)).getProgress()));
		// The button only flips to resume once the paused state is reported back, not on the click
		// itself.
		activity.findViewById(R.id.pauseButton).performClick();
		activity.onDownloadStateChanged(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
		assertEquals(activity.getString(R.string.text_button_resume), _text(activity, R.id.pauseButton));
		activity.findViewById(R.id.pauseButton).performClick();
		// Pausing and resuming leave the runner undecided; only cancel or completion settle it.
		assertTrue(ObbAppRunnerTest.settled.isEmpty());
		// Cancel sends requestAbortDownload, settles the runner with "veto" and finishes the
		// activity.
		activity.findViewById(R.id.cancelButton).performClick();
		assertEquals(Arrays.asList("requestPauseDownload", "requestContinueDownload", "requestAbortDownload"), _asked);
		assertEquals(Arrays.asList("veto"), ObbAppRunnerTest.settled);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void completionAllows() throws Exception {
		ObbDownloaderActivity activity = _open();
		// Reaching the completed state alone settles "allow" and finishes the activity, with no
		// button pressed.
		activity.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
		assertEquals(Arrays.asList("allow"), ObbAppRunnerTest.settled);
		assertTrue(activity.isFinishing());
	}
}
