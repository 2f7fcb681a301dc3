/*
 * Robolectric tests that launch AppGlue through AppStart and check what the engine is told at
 * start-up, through the lifecycle, during library loading, for keys and for activity results,
 * using AppStart's engine log and ShadowLog. Engine log entries ending in 0 are kept apart from
 * those ending in 1. uiThreadCalls picks out the 0 entries, whose exact order the tests pin, while
 * the 1 entries are only checked for presence or relative order. Tests that change a static
 * PlatformDetector flag restore it in finally.
 */
package com.raltevik.crt.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import com.raltevik.robolectric.AppStart;
import com.raltevik.robolectric.ShadowGLSurfaceView;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppGlueTest {

	/**
	 * Keeps entries shaped onName0 or onName0(args): onKey0(4, 0, 0, 0) passes and onStart1 does
	 * not, since the 0 must come just before the optional argument list at the end.
	 */
	private static List<String> uiThreadCalls() {
		return AppStart.engineLog().stream().filter(m -> m.matches("on\\w+0(\\(.*\\))?")).collect(Collectors.toList());
	}

	@Test
	public void startLoadsTheEngineAndReplaysTheEarlyLifecycle() {
		AppGlue glue = AppStart.launch().get();

		assertTrue(PlatformDetector.getInstance().isDataCollected());
		assertTrue(glue.getAppView().isAttachedToWindow());
		// Start and resume arrived before the runner allowed; they are replayed after onCreate0.
		assertEquals(Arrays.asList("onCreate0", "onStart0", "onResume0", "onWindowFocusChanged0(true)"), uiThreadCalls());
		assertTrue(AppStart.engineLog().containsAll(Arrays.asList("onStart1", "onResume1", "onWindowFocusChanged1(true)")));
		// Immersive sticky mode must be among the view's system UI flags once the activity is
		// started.
		assertNotEquals(0, glue.getAppView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	@Test
	public void lifecycleReachesTheEngineAndTheHandlers() {
		ActivityController<AppGlue> controller = AppStart.launch();
		AppGlue glue = controller.get();
		final List<String> events = new ArrayList<String>();
		glue.registerStartStopHandler(new AppStartStopHandler() {
			public void onStart() { events.add("start"); }
			public void onStop() { events.add("stop"); }
		});
		glue.registerPauseResumeHandler(new AppPauseResumeHandler() {
			public void onPause() { events.add("pause"); }
			public void onResume() { events.add("resume"); }
		});
		glue.registerDestroyHandler(() -> events.add("destroy"));
		// Clears the log so only calls from the steps below are compared.
		ShadowLog.clear();

		controller.pause().stop().start().resume();
		// Idles the surface shadow so queued entries are logged before the checks.
		ShadowGLSurfaceView.idle();
		assertEquals(Arrays.asList("onPause0", "onStop0", "onStart0", "onResume0"), uiThreadCalls());
		assertTrue(AppStart.engineLog().containsAll(Arrays.asList("onPause1", "onStop1", "onStart1", "onResume1")));

		// onDestroy ends the process: keep it from ending the test's.
		System.setSecurityManager(new SecurityManager() {
			// Lets every other permission check pass so only System.exit is blocked; the
			// SecurityException it throws is swallowed below.
			@Override public void checkPermission(Permission permission) { }
			@Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
		});
		try {
			controller.pause().destroy();
		}
		catch (SecurityException e) {
		}
		finally {
			// Removed in finally so the exit check does not outlive this test.
			System.setSecurityManager(null);
		}
		List<String> log = AppStart.engineLog();
		// Both entries must be present and onDestroy1 must come first; an absent onDestroy0 would
		// give -1 and fail the comparison.
		assertTrue(log.indexOf("onDestroy1") >= 0 && log.indexOf("onDestroy1") < log.indexOf("onDestroy0"));
		// No second stop is expected, because the controller goes from pause straight to destroy.
		assertEquals(Arrays.asList("pause", "stop", "start", "resume", "pause", "destroy"), events);
	}

	@Test
	public void engineLoadFallsBackFromNeonToThePlainLibrary() {
		AppGlue glue = AppStart.launch().get();
		// Forcing NEON makes _onCreate try the NEON library first, so the log shows the failed
		// load and then the fallback to the plain library.
		PlatformDetector.isNeonSupported = true;
		ShadowLog.clear();
		try {
			glue._onCreate();
		}
		finally {
			PlatformDetector.isNeonSupported = false;
		}
		List<String> log = ShadowLog.getLogsForTag("java.AppGlue").stream().map(item -> item.msg).collect(Collectors.toList());
		assertEquals(Arrays.asList(">>>> System.loadLibrary(\"CREAT-module-neon\")", "\tNEON library is not found: CREAT-module-neon",
				"\treverting to version without neon enabled", ">>>> System.loadLibrary(\"CREAT-module\")",
				"<<<< System.loadLibrary(\"CREAT-module\")"), log);
		assertTrue(AppStart.engineLog().contains("onCreate0"));
	}

	@Test
	public void keysGoToTheEngineThenTheActivity() {
		AppGlue glue = AppStart.launch().get();
		ShadowLog.clear();
		// The engine stand-in leaves every key unhandled, so Back reaches the activity, which takes it.
		assertTrue(glue.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// KEYCODE_A (29) is handled by neither the engine nor the activity, so onKeyDown returns
		// false; both keys still reach the engine first, as onKey0 entries.
		assertFalse(glue.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		assertEquals(Arrays.asList("onKey0(4, 0, 0, 0)", "onKey0(29, 0, 0, 0)"), AppStart.engineLog());
	}

	@Test
	public void activityResultsGoToTheHandlersInOrderUntilOneHandlesIt() {
		AppGlue glue = AppStart.launch().get();
		final List<String> calls = new ArrayList<String>();
		// calls.add always returns true, so the first handler never handles a result, the second
		// handles only request 7, and the third handles any request that reaches it.
		glue.addActivityResultHandler((requestCode, resultCode, data) -> calls.add("first " + requestCode) && false);
		glue.addActivityResultHandler((requestCode, resultCode, data) -> calls.add("second " + requestCode) && requestCode == 7);
		glue.addActivityResultHandler((requestCode, resultCode, data) -> calls.add("third " + requestCode));

		glue.onActivityResult(7, Activity.RESULT_OK, null);
		glue.onActivityResult(8, Activity.RESULT_OK, null);
		// Request 7 stops at the second handler, while request 8 passes through all three.
		assertEquals(Arrays.asList("first 7", "second 7", "first 8", "second 8", "third 8"), calls);
	}
}
