/*
 * Hosts a native engine inside an Android activity. Once platform data has been collected and the
 * chosen AppRunner allows the run, the activity loads the native library, creates the AppView and
 * forwards lifecycle, focus and key events to native methods. Most lifecycle steps make a native
 * call ending in "0" directly from the callback and queue one ending in "1" on the view's event
 * queue. Callbacks that arrive before startup finishes only set the _isStarted, _isResumed and
 * _isFocused flags, and _onCreate replays them in order. On destroy, the activity waits for the
 * queued native teardown and then exits the process.
 */
package com.raltevik.crt.ext;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.raltevik.crt.ext.obb.ObbAppRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Semaphore;

public class AppGlue extends Activity
{
	/**
	 * Handlers are asked in registration order, and the first one that returns true ends the
	 * search.
	 */
	public interface ActivityResultHandler { boolean handleActivityResult(int requestCode, int resultCode, Intent data); };

	public AppGlue() {
	}

	public AppView getAppView() {
		return _appView;
	}

	private static String TAG = "java.AppGlue";

	/**
	 * Stays null until the native library has loaded and _onCreate has built the view. Most
	 * forwarding checks it to decide whether native code is ready.
	 */
	AppView         _appView;
	AppRunner       _appRunner;
	/**
	 * Tracks lifecycle state even before _appView exists, so that _onCreate can replay start,
	 * resume and focus once startup completes.
	 */
	boolean         _isStarted;
	boolean         _isResumed;
	boolean         _isFocused;
	/**
	 * Created only on SDK 16 and later. Otherwise it stays null, and key and motion routing skip
	 * it.
	 */
	private GamepadManager _gamepadManager;

	/**
	 * Each of these three lists is guarded by synchronizing on the list itself in its register,
	 * unregister and notify methods.
	 */
	private final List<AppStartStopHandler>   _startStopHandlers   = new LinkedList<AppStartStopHandler>();
	private final List<AppPauseResumeHandler> _pauseResumeHandlers = new LinkedList<AppPauseResumeHandler>();
	private final List<AppDestroyHandler>     _destroyHandlers     = new LinkedList<AppDestroyHandler>();
        /**
         * Unlike the other handler lists, this one is read and changed without synchronization.
         */
        private List<ActivityResultHandler> _activityResultHandler = new ArrayList<ActivityResultHandler>();

	/**
	 * Throws RuntimeException if the source is missing and creates the destination if it is
	 * absent. Opening a FileOutputStream truncates any existing content before the channel
	 * transfer.
	 */
	private static void _copyFile(File sourceFile, File destFile)
			throws IOException
			{
		Log.i(TAG, String.format("copyFile: \"%s\" -> \"%s\"", sourceFile.getAbsolutePath(), destFile.getAbsolutePath()));

		if (!sourceFile.exists()) {
			throw new RuntimeException(String.format("Source file doesn't exists: %s", sourceFile.getAbsolutePath()));
		}

		if (!destFile.exists()) {
			destFile.createNewFile();
		}

		FileChannel source = null;
		FileChannel destination = null;
		try {
			source = new FileInputStream(sourceFile).getChannel();
			destination = new FileOutputStream(destFile).getChannel();
			destination.transferFrom(source, 0, source.size());
		}
		finally {
			if (source != null) {
				source.close();
			}
			if (destination != null) {
				destination.close();
			}
		}
			}

	/**
	 * With a null directory, the bare name is resolved through the system library path. Otherwise
	 * a full path is built: moduleDir "/a/files" with name "CREAT-module" gives
	 * "/a/files/libCREAT-module.so". An UnsatisfiedLinkError reaches the caller.
	 */
	private static void _loadLibrary(String moduleDir, String moduleName)
	{
		if (moduleDir == null)
		{
			Log.i(TAG, String.format(">>>> System.loadLibrary(\"%s\")", moduleName));
			System.loadLibrary(moduleName);
			Log.i(TAG, String.format("<<<< System.loadLibrary(\"%s\")", moduleName));
		}
		else
		{
			String modulePath = String.format("%s/lib%s.so", moduleDir, moduleName);
			Log.i(TAG, String.format(">>>> System.load(\"%s\")", modulePath));
			System.load(modulePath);
			Log.i(TAG, String.format("<<<< System.load(\"%s\")", modulePath));
		}
	}

	@Override
	protected void onCreate(Bundle icicle)
	{
		Log.i(TAG, "onCreate");

		// Returns once the view exists, so the startup sequence below runs at most once per
		// instance.
		if (_appView != null) {
			return;
		}

		Log.i(TAG, "'~,.,~'`'~,.,~' -=[ crs android AppGlue launcher ]=- `'~,.,~'`'~,.,~'");
		Log.i(TAG, "=====================================================================");

		// Ensure that android.os.AsyncTask is loaded
		try { Class.forName("android.os.AsyncTask"); } catch (ClassNotFoundException cnfe) {}

		// Both helpers get this activity before the orientation is set and before the
		// data-collected callback is registered.
		PlatformDetector.init(this);
		AppDialog.init(this);

		_setupLandscapeOrientation();

		super.onCreate(icicle);

		// The actual startup is deferred until platform data is collected
		// and the app runner allows it.
		final AppGlue glue = this;

		// Two values of the app_runner resource string select specific runners, and any other
		// value falls back to CreatAppRunner. The runner then either allows the run, which calls
		// _onCreate, or vetoes it, which finishes the activity.
		PlatformDetector.getInstance().setDataCollectedCallback(new Runnable() { @Override public void run() {
			// runner check begin
			String runnerName = AppDialog.getResourceString("app_runner");
			if (runnerName.equals("HerocraftAppRunner")) {
				_appRunner = new HerocraftAppRunner(glue);
			} else if (runnerName.equals("ObbAppRunner")) {
				_appRunner = new ObbAppRunner(glue);
			} else {
				// default runner
				_appRunner = new CreatAppRunner(glue);
			}
			_appRunner.start(new AppRunner.Handler() {
				@Override
				public void onAllow() {
					Log.i(TAG, "run allowed - starting");
					_onCreate();
				}

				@Override
				public void onVeto() {
					Log.i(TAG, "run veto - finishing");
					finish();
				}
			});
			// runner check end
		}});
	}

	@SuppressLint("InlinedApi")
	private void _setupLandscapeOrientation()
	{
		int orientation;
		// Sensor landscape, which follows the device between both landscape sides, is chosen only
		// on SDK 9 or later when the auto-rotate setting is 1. Every other case gets fixed
		// landscape.
		if (Build.VERSION.SDK_INT >= 9) {
			if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
				orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
			}
			else {
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			}
		}
		else {
			orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		}
		setRequestedOrientation(orientation);
	}

	protected void _onCreate()
	{
		String moduleName = "CREAT-module";
		String moduleDir = null;

		assert(PlatformDetector.getInstance().waitUntilDataCollected());

		// Each pass tries the "-neon" name when NEON is reported, then the plain name. The first
		// pass uses the system path. If the plain load fails, moduleDir becomes the files
		// directory and the next pass repeats both attempts there. A second plain failure shows an
		// error dialog and returns, leaving _appView null.
		for (;;) {
			boolean useNeon = PlatformDetector.isNeonSupported;

			// NEON binary
			if (useNeon) {
				String moduleName_neon = moduleName + "-neon";

				try {
					_loadLibrary(moduleDir, moduleName_neon);
					break;
				}
				catch (UnsatisfiedLinkError ule) {
					Log.w(TAG, String.format("\tNEON library is not found: %s", moduleName_neon));
					Log.w(TAG, String.format("\treverting to version without neon enabled"));
					useNeon = false;
				}
			}

			// normal binary
			if (!useNeon) {
				try {
					_loadLibrary(moduleDir, moduleName);
					break;
				}
				catch (UnsatisfiedLinkError ule) {
					if (moduleDir == null) {
						moduleDir = getFilesDir().getAbsolutePath();
						Log.w(TAG, String.format("\tnormal library is not found: %s", moduleName));
						Log.w(TAG, String.format("\ttrying to load from another location: %s", moduleDir));
					}
					else {
						Log.w(TAG, String.format("\tno more variants for native library - try through runner"));
						AppDialog.showErrorDialog("Cannot find native library");
						return;
					}
				}
			}
		}

		final Application application = getApplication();

		_appView = new AppView(application, this);
		// The listener needs SDK 11. It reapplies immersive mode whenever system UI visibility
		// changes.
		if (Build.VERSION.SDK_INT >= 11) {
			_appView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				@Override
				public void onSystemUiVisibilityChange(int visibility) {
					AppGlue.this.onSystemUiVisibilityChange(visibility);
				}});
		}
		addContentView(_appView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		_appView.setKeepScreenOn(true);

		if (Build.VERSION.SDK_INT >= 16) {
			_gamepadManager = new GamepadManager(this);
		}

		// Native creation runs after the view is attached and before the replay below.
		onCreate0();

		// Replays callbacks that arrived while the runner check or the library load was pending,
		// in the order start, resume, focus. Each step runs only if the one before it still holds.
		if (_isStarted) {
			_onStart();

			if (_isResumed) {
				_onResume();

				if (_isFocused) {
					_onFocuse();
				}
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		Log.i(TAG, "onDestroy");

		// Java destroy handlers run first, even when native startup never completed.
		_notifyDestroyHandlers();

		if (_appView != null)
		{
			// Insert a destroy hook into the view's event queue and wait
			// for its invocation.
			final Semaphore destroyPassedSema = new Semaphore(0);
			// The semaphore starts at zero, so acquire blocks this thread until the queued
			// runnable has run onDestroy1. onDestroy0 therefore always follows that teardown.
			_appView.queueEvent(new Runnable() { @Override public void run() {
				onDestroy1();
				Log.i(TAG, "onDestroy: releasing destroy sema");
				destroyPassedSema.release();
			}});

			Log.i(TAG, "onDestroy: waiting destroy sema");
			try { destroyPassedSema.acquire(); } catch (InterruptedException e) { e.printStackTrace(); }
			Log.i(TAG, "onDestroy: obtained destroy sema");

			onDestroy0();

			_appView = null;
		}

		Log.i(TAG, "onDestroy: destroying itself");
		super.onDestroy();
		Log.i(TAG, "onDestroy: exit");
		// Ends the whole process, so native state is not reused by a later instance.
		System.exit(0);
	}

	/**
	 * Does nothing while the view is absent. The flag set in onStart lets _onCreate call this
	 * again later.
	 */
	private void _onStart()
	{
		if (_appView != null)
		{
			onStart0();

			_appView.queueEvent(new Runnable() {
				@Override
				public void run() {
					onStart1();
				}});
		}
	}

	@Override
	protected void onStart()
	{
		Log.i(TAG, "onStart");

		super.onStart();

		_isStarted = true;

		// Java handlers are notified even before native startup completes.
		_notifyStartStopHandlers(StartStopEvent.Start);

		_onStart();
	}

	@Override
	protected void onStop()
	{
		Log.i(TAG, "onStop");
		// Cleared before super.onStop and the handlers run, so a replay never sees a stale start.
		_isStarted = false;
		super.onStop();

		_notifyStartStopHandlers(StartStopEvent.Stop);

		if (_appView != null)
		{
			// Follows the same pattern as start: a direct native call, then the queued one.
			onStop0();

			_appView.queueEvent(new Runnable() {
				@Override
				public void run() {
					onStop1();
				}});
		}
	}

	/**
	 * Reapplies the orientation and resumes the view's rendering before notifying native code
	 * through both calls.
	 */
	private void _onResume()
	{
		if (_appView != null)
		{
			// Restore landscape orientation on resume
			_setupLandscapeOrientation();

			_appView.onResume();
			onResume0();

			_appView.queueEvent(new Runnable() {
				@Override
				public void run() {
					onResume1();
				}});
		}
	}

	@Override
	protected void onResume()
	{
		Log.i(TAG, "onResume");

		super.onResume();

		_isResumed = true;

		_notifyPauseResumeHandlers(PauseResumeEvent.Resume);

		_onResume();
	}

	@Override
	protected void onPause()
	{
		Log.i(TAG, "onPause");

		// Cleared first, which mirrors onStop.
		_isResumed = false;

		super.onPause();

		_notifyPauseResumeHandlers(PauseResumeEvent.Pause);

		if (_appView != null)
		{
			onPause0();

			_appView.queueEvent(new Runnable() {
				@Override
				public void run() {
					onPause1();
				}});

			// The view is paused only after onPause0 has run and onPause1 has been queued.
			_appView.onPause();
		}
	}
	
	protected void onSystemUiVisibilityChange(int visibility)
	{
		_setImmersiveMode();
	}

	private void _setImmersiveMode()
	{
		if (Build.VERSION.SDK_INT >= 19) {
			// Hides the status and navigation bars with sticky immersive behaviour and lays
			// content out as if the bars were absent. This applies only on SDK 19 and later.
			int flags = 0
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN

				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

			_appView.setSystemUiVisibility(flags);
		}
	}

	/**
	 * Immersive mode is applied only on gaining focus, but native code is told about both gains
	 * and losses.
	 */
	private void _onFocuse()
	{
		if (_appView != null)
		{
			if (_isFocused) {
				_setImmersiveMode();
			}

			onWindowFocusChanged0(_isFocused);

			// The queued event passes on the focus as it was when queued.
			final boolean isFocused = _isFocused;
			_appView.queueEvent(new Runnable() {
				@Override
				public void run() {
					onWindowFocusChanged1(isFocused);
				}});
		}
	}

	public void registerStartStopHandler(final AppStartStopHandler handler)
	{
		synchronized(_startStopHandlers)
		{
			_startStopHandlers.add(handler);
		}
	}

	public void unregisterStartStopHandler(final AppStartStopHandler handler)
	{
		synchronized(_startStopHandlers)
		{
			_startStopHandlers.remove(handler);
		}
	}

	public void registerPauseResumeHandler(final AppPauseResumeHandler handler)
	{
		synchronized(_pauseResumeHandlers)
		{
			_pauseResumeHandlers.add(handler);
		}
	}

	public void unregisterPauseResumeHandler(final AppPauseResumeHandler handler)
	{
		synchronized(_pauseResumeHandlers)
		{
			_pauseResumeHandlers.remove(handler);
		}
	}

	public void registerDestroyHandler(final AppDestroyHandler handler)
	{
		synchronized(_destroyHandlers)
		{
			_destroyHandlers.add(handler);
		}
	}

	public void unregisterDestroyHandler(final AppDestroyHandler handler)
	{
		synchronized(_destroyHandlers)
		{
			_destroyHandlers.remove(handler);
		}
	}

	private enum StartStopEvent    { Start, Stop };
	private enum PauseResumeEvent  { Pause, Resume };

	/**
	 * Every handler runs while the list lock is held, so registration from another thread waits
	 * until the notification ends.
	 */
	private void _notifyStartStopHandlers(StartStopEvent event)
	{
		synchronized(_startStopHandlers)
		{
			for (final AppStartStopHandler h : _startStopHandlers)
			{
				switch (event)
				{
				case    Start : h.onStart();
				break;
				case    Stop  : h.onStop();
				break;
				}
			}
		}
	}

	private void _notifyPauseResumeHandlers(PauseResumeEvent event)
	{
		synchronized(_pauseResumeHandlers)
		{
			for (final AppPauseResumeHandler h : _pauseResumeHandlers)
			{
				switch (event)
				{
				case    Pause  : h.onPause();
				break;
				case    Resume : h.onResume();
				break;
				}
			}
		}
	}

	/**
	 * Uses the same locking. Each destroy handler gets one callback with no event type.
	 */
	private void _notifyDestroyHandlers()
	{
		synchronized(_destroyHandlers)
		{
			for (final AppDestroyHandler h : _destroyHandlers)
			{
				h.onDestroy();
			}
		}
	}

	public GamepadManager getGamepadManager()
	{
		return _gamepadManager;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		Log.i(TAG, String.format("onWindowFocusChanged: %b", hasFocus));
		super.onWindowFocusChanged(hasFocus);
		_isFocused = hasFocus;
		_onFocuse();

		if (hasFocus)
		{
			// Add and immediately remove a dummy view to refresh the window layout
			RelativeLayout dummy = new RelativeLayout(this);
			RelativeLayout.LayoutParams dummyLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			addContentView(dummy, dummyLayoutParams);

			ViewGroup viewGroup = (ViewGroup)dummy.getParent();
			viewGroup.removeView(dummy);
		}
	}

	/**
	 * Keys go to the gamepad manager first, then to onKey0 if the view exists, then to the default
	 * Activity handling only if native code declined. With no view and no gamepad consumption, the
	 * method returns false without calling super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		boolean rc = false;

		if (_gamepadManager != null) {
			rc = _gamepadManager.onKeyEvent(keyCode, keyEvent);
			if (rc) {
				return rc;
			}
		}

		if (_appView != null)
		{
			rc = onKey0(keyCode, keyEvent.getAction(), keyEvent.getSource(), keyEvent.getRepeatCount());
			if (!rc) {
				rc = super.onKeyDown(keyCode, keyEvent);
			}
		}

		return rc;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
		boolean rc = false;

		if (_gamepadManager != null)
		{
			rc = _gamepadManager.onKeyEvent(keyCode, keyEvent);
			if (rc) {
				return true;
			}
		}

		if (_appView != null)
		{
			rc = onKey0(keyCode, keyEvent.getAction(), keyEvent.getSource(), keyEvent.getRepeatCount());
			if (!rc) {
				rc = super.onKeyUp(keyCode, keyEvent);
			}
		}

		return rc;
	}

	/**
	 * Motion events here reach only the gamepad manager, and unconsumed ones fall to the default
	 * handling.
	 */
	@TargetApi(12)
	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {

		boolean rc = false;

		if (_gamepadManager != null)
		{
			rc = _gamepadManager.onGenericMotionEvent(event);
			if (rc) {
				return true;
			}
		}

		rc = super.onGenericMotionEvent(event);

		return rc;
	}

    public void addActivityResultHandler(ActivityResultHandler handler) {
            _activityResultHandler.add(handler);
    }

    public void delActivityResultHandler(ActivityResultHandler handler) {
            _activityResultHandler.remove(handler);
    }

    /**
     * Results that no registered handler claims go to the default Activity handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult: " + requestCode + "," + resultCode + "," + data);
        boolean resultHandled = false;
        for (ActivityResultHandler handler : _activityResultHandler) {
            if (handler.handleActivityResult(requestCode, resultCode, data)) {
                Log.d(TAG, "onActivityResult handled by some of registred handler");
                resultHandled = true;
                break; // stop iteration
            }
        }
        if (!resultHandled) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

	// Native methods

	private        native void         onCreate0();

	/**
	 * In this class, natives ending in "0" are called directly from activity callbacks and those
	 * ending in "1" from runnables queued on _appView.
	 */
	private        native void         onDestroy0();
	private        native void         onDestroy1();

	public static  native void         onSurfaceCreated1();
	public static  native void         onSurfaceChanged1(int screenWidth, int screenHeight, int surfaceWidth, int surfaceHeight, int viewportX, int viewportY, int viewportWidth, int viewportHeight);
	public static  native void         onDrawFrame1();

	public static  native void         onStart0();
	public static  native void         onStart1();
	public static  native void         onStop0();
	public static  native void         onStop1();

	public static  native void         onPause0();
	public static  native void         onPause1();
	public static  native void         onResume0();
	public static  native void         onResume1();

	/**
	 * Returns true when native code consumed the key, which stops the default handling.
	 */
	public static  native boolean      onKey0(int keyCode, int keyAction, int source, int repeatCount);

	public static  native void         onTouchEvent0(int eventSource, int motionEvent, long motionTime, float x, float y, int metaState);
	public static  native void         onAccelerometerEvent0(float g_x, float g_y, float g_z, int motionTime);
	public static  native void         getWindowSurfaceRequirements1(int sdkVersion, int deviceType, int[] sizes, int[] redBits, int[] greenBits, int[] blueBits, int[] alphaBits, int[] depthBits);
	public static  native void         onSwipeEvent0(int direction);

	public static  native void         onWindowFocusChanged1(boolean hasFocus);
	public static  native void         onWindowFocusChanged0(boolean hasFocus);
}
