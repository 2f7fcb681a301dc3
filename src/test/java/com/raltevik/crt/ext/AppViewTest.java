/*
 * A Robolectric test that registers an accelerometer before launching AppGlue, then drives its
 * AppView with a render request, a touch drag and a sensor event, and checks the engine log
 * entries each one produces, in order. It also checks the EGL attributes the view chose and the
 * surface size passed to the engine, and that the accelerometer listener is gone after pause.
 */
package com.raltevik.crt.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;

import com.raltevik.robolectric.AppStart;
import com.raltevik.robolectric.ShadowGLSurfaceView;

import java.util.Arrays;

import javax.microedition.khronos.egl.EGLContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class AppViewTest {

	@Test
	public void surfaceTouchSwipeAndAccelerometerReachTheEngine() {
		SensorManager sensorManager = (SensorManager)RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// Added before launch so the sensor is present when the activity starts.
		shadowOf(sensorManager).addSensor(accelerometer);
		ActivityController<AppGlue> controller = AppStart.launch();
		AppView view = controller.get().getAppView();

		// The config asked of EGL is the engine's one candidate.
		int[] attributes = EGLContext.chosenAttributes.get(EGLContext.chosenAttributes.size() - 1);
		// red, green, blue, alpha and depth sizes stand at the odd places of the attribute list
		assertEquals(Arrays.asList(8, 8, 8, 0, 16), Arrays.asList(attributes[1], attributes[3], attributes[5], attributes[7], attributes[9]));
		int width = view.getWidth(), height = view.getHeight();
		// The view's size appears twice, then two zeros, then the size again; a 480x800 view would
		// log onSurfaceChanged1(480, 800, 480, 800, 0, 0, 480, 800).
		assertTrue(AppStart.engineLog().contains(String.format("onSurfaceChanged1(%d, %d, %d, %d, 0, 0, %d, %d)", width, height, width, height, width, height)));

		ShadowLog.clear();
		view.requestRender();
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_DOWN, 5, 6, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 100, 10, 0));
		// The drag runs from x 5 to x 300, a 295-pixel horizontal move, after which
		// onSwipeEvent0(1) is expected.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 300, 12, 0));
		// Accelerations are expected divided by standard gravity, so GRAVITY_EARTH gives 1.00 and
		// minus half of it gives -0.50, and the timestamp 7000000 divided by a million gives 7.
		shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { SensorManager.GRAVITY_EARTH, 0, -SensorManager.GRAVITY_EARTH / 2 })
				.setTimestamp(7000000).build());
		ShadowGLSurfaceView.idle();
		assertEquals(Arrays.asList("onDrawFrame1", "onTouchEvent0(2, 0, 10, 5.0, 6.0, 0)", "onTouchEvent0(2, 2, 20, 100.0, 10.0, 0)",
				"onTouchEvent0(2, 1, 30, 300.0, 12.0, 0)", "onSwipeEvent0(1)", "onAccelerometerEvent0(1.00, 0.00, -0.50, 7)"), AppStart.engineLog());

		// The accelerometer is heard only while resumed.
		controller.pause();
		assertFalse(shadowOf(sensorManager).hasListener(view));
	}
}
