/*
 * Stand-in for the device and its user: starts AppGlue under Robolectric as a launcher would
 * (the README's start command) and prints the log. It does the host's part only: grants what a
 * user grants, builds, starts, resumes and focuses the activity, launches the activities and
 * services that the app starts, idles the loopers, and answers the dialogs that come up with the
 * words of -Danswers (e.g. -Danswers=yes,no; none given leaves them up). -DexternalStorage=DIR is
 * the device's shared storage.
 */
package com.raltevik.robolectric;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.Signature;

import com.raltevik.crt.ext.AppGlue;

import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
	private static final long RUN_MILLIS = Long.getLong("runMillis", 3000);

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		Deque<String> answers = new ArrayDeque<String>();
		String given = System.getProperty("answers", "");
		if (!given.isEmpty()) {
			answers.addAll(Arrays.asList(given.split(",")));
		}

		ActivityController<AppGlue> controller = launch();
		Activity current = controller.get();
		long end = System.currentTimeMillis() + RUN_MILLIS;
		while (System.currentTimeMillis() < end && !controller.get().isFinishing()) {
			Activity started = launchStarted(current);
			if (started != null) {
				current = started;
			}
			answer(answers);
			Thread.sleep(20);
		}
		System.out.println(String.format("AppGlue %s", controller.get().isFinishing() ? "finished" : "running"));
	}

	/**
	 * Grants what a user grants, then creates, starts, resumes and focuses AppGlue.
	 */
	public static ActivityController<AppGlue> launch() {
		// The device's shared storage, where a user may have put an OBB (-DexternalStorage=DIR).
		if (System.getProperty("externalStorage") != null) {
			ShadowEnvironment.setExternalStorageDirectory(Paths.get(System.getProperty("externalStorage")));
		}
		Application application = RuntimeEnvironment.getApplication();
		shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE,
				Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET);
		// An installed package is always signed.
		shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName()).signatures =
				new Signature[] { new Signature(new byte[] { 0x30, 0x00 }) };
		ActivityController<AppGlue> controller = Robolectric.buildActivity(AppGlue.class).setup();
		ShadowGLSurfaceView.idle();
		controller.windowFocusChanged(true);
		ShadowGLSurfaceView.idle();
		return controller;
	}

	/**
	 * Runs the services that the app started and shows the activity it started last, if any.
	 */
	@SuppressWarnings("unchecked")
	public static Activity launchStarted(Activity activity) throws Exception {
		ShadowGLSurfaceView.idle();
		Application application = RuntimeEnvironment.getApplication();
		Intent service;
		while ((service = shadowOf(application).getNextStartedService()) != null) {
			Class<? extends Service> serviceClass = (Class<? extends Service>)Class.forName(service.getComponent().getClassName());
			Robolectric.buildService(serviceClass, service).create().startCommand(0, 1);
		}
		Intent intent = shadowOf(activity).getNextStartedActivity();
		if (intent == null) {
			intent = shadowOf(application).getNextStartedActivity();
		}
		Activity started = null;
		if (intent != null && intent.getComponent() != null) {
			Class<? extends Activity> activityClass = (Class<? extends Activity>)Class.forName(intent.getComponent().getClassName());
			started = Robolectric.buildActivity(activityClass, intent).setup().get();
		}
		ShadowGLSurfaceView.idle();
		return started;
	}

	/**
	 * Idles the loopers until the condition holds, as the device's threads run on their own.
	 */
	public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			ShadowGLSurfaceView.idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out idling");
			}
			Thread.sleep(10);
		}
	}

	/**
	 * The messages that reached the engine stand-in, oldest first.
	 */
	public static List<String> engineLog() {
		return ShadowLog.getLogsForTag("CREAT-module").stream().map(item -> item.msg).collect(Collectors.toList());
	}

	/**
	 * The engine calls whose messages start with prefix, without it, once the GL thread's queued
	 * events have run.
	 */
	public static List<String> engineCalls(String prefix) {
		ShadowGLSurfaceView.idle();
		return engineLog().stream().filter(msg -> msg.startsWith(prefix)).map(msg -> msg.substring(prefix.length()))
				.collect(Collectors.toList());
	}

	private static void answer(Deque<String> answers) {
		if (!(ShadowDialog.getLatestDialog() instanceof AlertDialog)) {
			return;
		}
		AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
		if (!dialog.isShowing() || answers.isEmpty()) {
			return;
		}
		String answer = answers.pop();
		System.out.println(String.format("dialog \"%s\": %s", shadowOf(dialog).getMessage(), answer));
		dialog.getButton(answer.equals("no") ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowGLSurfaceView.idle();
	}
}
