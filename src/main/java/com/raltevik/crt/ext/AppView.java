/*
 * Connects an Android GL surface view to the native engine through AppGlue's static calls. Touch,
 * fling and accelerometer input go to the engine from the UI thread, and the renderer callbacks go
 * to it from the GL thread. The EGL config is picked by asking the engine for a ranked list of
 * candidates and trying each one with eglChooseConfig. The accelerometer is registered in onResume
 * and unregistered in onPause.
 */
package com.raltevik.crt.ext;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

/**
 * The engine's GLES 2 view. Calls whose names end in 1 run on the view's GL thread, those ending
 * in 0 on the UI thread.
 */
public class AppView extends GLSurfaceView implements GLSurfaceView.Renderer, GLSurfaceView.EGLConfigChooser, SensorEventListener
{
	private static String TAG = "java.AppView";

	/**
	 * The EGL renderable-type bit for OpenGL ES 2. EGL10 has no constant for it, so it is defined
	 * here.
	 */
	private static final int EGL_OPENGL_ES2_BIT = 4;
	/**
	 * Size of each candidate array, and the maximum the engine is told it may fill through
	 * sizes[0].
	 */
	private static final int _maxConfigCandidates = 8;

	private final AppGlue         _appGlue;
	private final SensorManager   _sensorManager;
	private final Sensor          _accelerometer;
	private final GestureDetector _gestureDetector;

	public AppView(Application application, AppGlue appGlue)
	{
		super(application);
		_appGlue = appGlue;

		// GLSurfaceView requires the client version and the config chooser to be set before
		// setRenderer, which starts the GL thread.
		setEGLContextClientVersion(2);
		setEGLConfigChooser(this);
		setRenderer(this);
		setFocusableInTouchMode(true);

		_sensorManager = (SensorManager)application.getSystemService(Context.SENSOR_SERVICE);
		// Null on a device without an accelerometer; onResume then registers nothing.
		_accelerometer = _sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		// A fling is reported by its larger axis: 0 left, 1 right, 2 up, 3 down.
		_gestureDetector = new GestureDetector(application, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The larger velocity picks the axis. For example, velocityX -800 and velocityY
				// 300 is horizontal and negative, so it reports 0 (left).
				if (Math.abs(velocityX) > Math.abs(velocityY)) {
					AppGlue.onSwipeEvent0(velocityX < 0 ? 0 : 1);
				}
				else {
					AppGlue.onSwipeEvent0(velocityY < 0 ? 2 : 3);
				}
				return true;
			}
		});
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The accelerometer is listened to only while the view is resumed.
		if (_accelerometer != null) {
			_sensorManager.registerListener(this, _accelerometer, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	@Override
	public void onPause()
	{
		// Unregistering before super.onPause stops sensor events once the view is paused.
		_sensorManager.unregisterListener(this);
		super.onPause();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// For pointer down and up this is the pointer that changed; for other actions it is 0.
		// Only that pointer's coordinates reach the engine.
		int pointerIndex = event.getActionIndex();
		AppGlue.onTouchEvent0(event.getSource(), event.getActionMasked(), event.getEventTime(),
				event.getX(pointerIndex), event.getY(pointerIndex), event.getMetaState());
		// The detector sees each event after the engine does, so a fling reaches the engine both
		// as raw touches and as a swipe.
		_gestureDetector.onTouchEvent(event);
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		// Values are scaled to units of g, so a phone lying flat reads about 1.0 on z. The
		// timestamp goes from nanoseconds to milliseconds: 5,000,000,000 ns becomes 5000.
		AppGlue.onAccelerometerEvent0(event.values[0] / SensorManager.GRAVITY_EARTH,
				event.values[1] / SensorManager.GRAVITY_EARTH,
				event.values[2] / SensorManager.GRAVITY_EARTH,
				(int)(event.timestamp / 1000000));
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}

	// GLSurfaceView.Renderer

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		AppGlue.onSurfaceCreated1();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		DisplayMetrics displayMetrics = new DisplayMetrics();
		// The display metrics give the whole screen in pixels. width and height are the surface,
		// passed again as a viewport at 0,0 covering the whole surface.
		_appGlue.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		AppGlue.onSurfaceChanged1(displayMetrics.widthPixels, displayMetrics.heightPixels, width, height, 0, 0, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl)
	{
		AppGlue.onDrawFrame1();
	}

	// GLSurfaceView.EGLConfigChooser

	/**
	 * The engine fills up to sizes[0] candidates, best first, and returns their count in sizes[0];
	 * the first that EGL can match is taken.
	 */
	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
	{
		int[] sizes = { _maxConfigCandidates };
		int[] redBits = new int[_maxConfigCandidates];
		int[] greenBits = new int[_maxConfigCandidates];
		int[] blueBits = new int[_maxConfigCandidates];
		int[] alphaBits = new int[_maxConfigCandidates];
		int[] depthBits = new int[_maxConfigCandidates];
		// The mask keeps only the device type bits of uiMode and drops the night-mode bits.
		int deviceType = _appGlue.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK;
		AppGlue.getWindowSurfaceRequirements1(Build.VERSION.SDK_INT, deviceType, sizes, redBits, greenBits, blueBits, alphaBits, depthBits);

		for (int i = 0; i < sizes[0]; ++i) {
			int[] attributes = {
				EGL10.EGL_RED_SIZE, redBits[i],
				EGL10.EGL_GREEN_SIZE, greenBits[i],
				EGL10.EGL_BLUE_SIZE, blueBits[i],
				EGL10.EGL_ALPHA_SIZE, alphaBits[i],
				EGL10.EGL_DEPTH_SIZE, depthBits[i],
				EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
				EGL10.EGL_NONE
			};
			EGLConfig[] configs = new EGLConfig[1];
			int[] configsCount = new int[1];
			// Only one config is requested. eglChooseConfig can return true with no match, so the
			// count is checked as well.
			if (egl.eglChooseConfig(display, attributes, configs, 1, configsCount) && configsCount[0] > 0) {
				Log.i(TAG, String.format("EGL config %d of %d: r%d g%d b%d a%d d%d", i + 1, sizes[0], redBits[i], greenBits[i], blueBits[i], alphaBits[i], depthBits[i]));
				return configs[0];
			}
		}
		// Reached when the engine reports no candidates or none of them matches. The exception is
		// thrown on the GL thread during surface setup.
		throw new IllegalArgumentException("no EGL config matches the engine's requirements");
	}
}
