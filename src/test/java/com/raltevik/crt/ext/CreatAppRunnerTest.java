/*
 * Robolectric tests for the runners that fetch resources before the engine starts, run against a
 * local HTTP server. Before each test the server starts on a free loopback port and debug.xml
 * points the droidapp property at it. After each test the latch is released, the server is stopped
 * and debug.xml is deleted. The tests answer the runner's dialogs by clicking their buttons, then
 * idle until the engine log, the request list or the dialog shows the expected state.
 */
package com.raltevik.crt.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.raltevik.robolectric.AppStart;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CreatAppRunnerTest {
	private HttpServer _server;
	/**
	 * Request URIs, with any query, in the order the server handler receives them.
	 */
	private final List<String> _requests = new ArrayList<String>();
	/**
	 * Status code the handler answers with; any code other than 200 sends an empty body.
	 */
	private final AtomicInteger _status = new AtomicInteger(200);
	/**
	 * Holds requests while _hold is set, until a test or the teardown counts it down.
	 */
	private final CountDownLatch _release = new CountDownLatch(1);
	private volatile boolean _hold;
	private File _debugXml;

	@Before
	public void startServer() throws Exception {
		// The response body is a zip with one entry, data/level1.txt holding the text level one,
		// built once per test.
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("data/level1.txt"));
			out.write("level one".getBytes());
		}
		// Port 0 lets the system choose a free port, which is read back below through getAddress.
		_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		_server.createContext("/", exchange -> {
			_requests.add(exchange.getRequestURI().toString());
			if (_hold) {
				try { _release.await(); } catch (InterruptedException e) { }
			}
			byte[] body = (_status.get() == 200) ? zip.toByteArray() : new byte[0];
			exchange.sendResponseHeaders(_status.get(), body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		_server.start();
		// Written only after start, so the chosen port is known.
		debugXml("droidapp", "http://127.0.0.1:" + _server.getAddress().getPort());
	}

	private void debugXml(String... entries) throws Exception {
		Properties debug = new Properties();
		// Takes entries as a key then its value, so the count must be even.
		for (int i = 0; i < entries.length; i += 2) {
			debug.setProperty(entries[i], entries[i + 1]);
		}
		_debugXml = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "debug.xml");
		debug.storeToXML(new FileOutputStream(_debugXml), null);
	}

	@After
	public void stopServer() {
		// Released first so a handler still waiting on the latch can return before the server
		// stops.
		_release.countDown();
		_server.stop(0);
		_debugXml.delete();
	}

	private static AlertDialog dialog() {
		return (AlertDialog)ShadowDialog.getLatestDialog();
	}

	private static void click(int button) throws InterruptedException {
		dialog().getButton(button).performClick();
		// Idles once after the click so the work it posts gets to run.
		AppStart.idleUntil(() -> true);
	}

	@Test
	public void missingResourcesAreDownloadedBeforeTheStart() throws Exception {
		AppGlue glue = AppStart.launch().get();
		assertEquals(glue.getString(R.string.runner_ask_inet_msg), shadowOf(dialog()).getMessage());
		click(DialogInterface.BUTTON_POSITIVE);
		AppStart.idleUntil(() -> AppStart.engineLog().contains("onCreate0"));

		// Exactly one download of /resources.zip is expected before the engine's onCreate0.
		assertEquals("[/resources.zip]", _requests.toString());
		File level = new File(glue.getExternalFilesDir(null), "data/level1.txt");
		assertEquals("level one", new String(Files.readAllBytes(level.toPath())));

		// Once this version's resources are in, a runner allows at once, unless forced.
		final List<String> outcome = new ArrayList<String>();
		AppRunner.Handler handler = new AppRunner.Handler() {
			public void onAllow() { outcome.add("allow"); }
			public void onVeto() { outcome.add("veto"); }
		};
		new CreatAppRunner(glue).start(handler);
		assertEquals("[allow]", outcome.toString());
		// force_droidapp makes the runner ask again, and droidappForceMali adds
		// forceMaliTextures=true to the request.
		PlatformDetector.debugProperties.setProperty("force_droidapp", "true");
		PlatformDetector.debugProperties.setProperty("droidappForceMali", "true");
		new CreatAppRunner(glue).start(handler);
		click(DialogInterface.BUTTON_POSITIVE);
		AppStart.idleUntil(() -> outcome.size() == 2);
		assertEquals("[/resources.zip, /resources.zip?forceMaliTextures=true]", _requests.toString());
	}

	@Test
	public void aFailedDownloadOffersARetryAndNoEndsTheActivity() throws Exception {
		// Every request fails with 500 and an empty body.
		_status.set(500);
		AppGlue glue = AppStart.launch().get();
		click(DialogInterface.BUTTON_POSITIVE);
		AppStart.idleUntil(() -> glue.getString(R.string.runner_fail_msg).equals(shadowOf(dialog()).getMessage()));
		click(DialogInterface.BUTTON_POSITIVE);
		// The retry is the second request, and the failure message is shown again.
		AppStart.idleUntil(() -> _requests.size() == 2 && dialog().isShowing()
				&& glue.getString(R.string.runner_fail_msg).equals(shadowOf(dialog()).getMessage()));
		click(DialogInterface.BUTTON_NEGATIVE);

		assertTrue(glue.isFinishing());
		assertFalse(AppStart.engineLog().contains("onCreate0"));
	}

	@Test
	public void backWhileDownloadingCancelsAndEndsTheActivity() throws Exception {
		// Requests are held so the download is still in progress when Back is pressed.
		_hold = true;
		AppGlue glue = AppStart.launch().get();
		click(DialogInterface.BUTTON_POSITIVE);
		AppStart.idleUntil(() -> _requests.size() == 1);
		assertEquals(glue.getString(R.string.runner_connecting), shadowOf(dialog()).getMessage());

		dialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(glue.getString(R.string.runner_cancel_msg), shadowOf(dialog()).getMessage());
		// Confirms the cancel and then frees the held request; the sleep gives the server thread
		// time to answer before the final idle.
		click(DialogInterface.BUTTON_POSITIVE);
		_release.countDown();
		Thread.sleep(200);
		AppStart.idleUntil(() -> true);

		assertTrue(glue.isFinishing());
		assertFalse(AppStart.engineLog().contains("onCreate0"));
		// The held response is not extracted once the download is cancelled.
		assertFalse(new File(glue.getExternalFilesDir(null), "data/level1.txt").exists());
	}

	@Test
	public void herocraftRunnerAsksWithTheCustomDialog() throws Exception {
		AppGlue glue = AppStart.launch().get();
		final List<String> outcome = new ArrayList<String>();
		new HerocraftAppRunner(glue).start(new AppRunner.Handler() {
			public void onAllow() { outcome.add("allow"); }
			public void onVeto() { outcome.add("veto"); }
		});
		assertEquals(AppDialog.getResourceString("custom_ask_inet_msg"), shadowOf(dialog()).getMessage());
		assertEquals("Download", dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// Cancelling the dialog, rather than clicking one of its buttons, is expected to veto.
		dialog().cancel();
		AppStart.idleUntil(() -> !outcome.isEmpty());
		assertEquals("[veto]", outcome.toString());
	}

	@Test
	public void droidappAddressFollowsBuildModeAndPriority() throws Exception {
		AppGlue glue = AppStart.launch().get();
		AppRunner.Handler handler = new AppRunner.Handler() {
			public void onAllow() { }
			public void onVeto() { }
		};
		// Debuggable: only debug.xml names the server, and "http://" is dropped.
		PlatformDetector.isDebuggable = true;
		try {
			CreatAppRunner runner = new CreatAppRunner(glue);
			runner.start(handler);
			assertEquals("127.0.0.1:" + _server.getAddress().getPort(), runner._droidApp.address);
			assertFalse(runner._droidApp.forceMaliTextures);

			PlatformDetector.debugProperties.remove("droidapp");
			PlatformDetector.debugProperties.setProperty("droidappForceMali", "TRUE");
			runner = new CreatAppRunner(glue);
			runner.start(handler);
			// Without droidapp there is no address, and the uppercase TRUE still leaves
			// forceMaliTextures false.
			assertNull(runner._droidApp.address);
			assertFalse(runner._droidApp.forceMaliTextures);
		}
		finally {
			PlatformDetector.isDebuggable = false;
		}
	}
}
