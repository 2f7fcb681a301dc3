/*
 * Robolectric tests of GamepadManager through AppGlue. Devices are added to the shadow
 * InputManager and announced to the manager, then keys and joystick moves are sent and the engine
 * log is checked. Each pad gets a slot index, which the engine calls carry as their first
 * argument.
 */
package com.raltevik.crt.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.input.InputManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.raltevik.robolectric.AppStart;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GamepadManagerTest {
	/**
	 * Pads below are built with both sources; connecting with SOURCE_GAMEPAD alone shows that such
	 * a device gets no slot.
	 */
	private static final int GAMEPAD = InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK;

	private static void connect(AppGlue glue, int deviceId, int sources) {
		InputManager inputManager = (InputManager)glue.getSystemService(Context.INPUT_SERVICE);
		// The X axis runs from -1 to 1 with a flat of 0.1, which sets the dead zone tested below.
		shadowOf(inputManager).addInputDevice(new InputDevice.Builder().setId(deviceId).setName("pad " + deviceId)
				.setDescriptor("pad" + deviceId).setSources(sources)
				.addMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_JOYSTICK, -1, 1, 0.1f, 0, 0).build());
		glue.getGamepadManager().onInputDeviceAdded(deviceId);
	}

	private static MotionEvent stick(int deviceId, float x) {
		MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
		MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
		coords.setAxisValue(MotionEvent.AXIS_X, x);
		return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[] { properties },
				new MotionEvent.PointerCoords[] { coords }, 0, 0, 1, 1, deviceId, 0, InputDevice.SOURCE_JOYSTICK, 0);
	}

	private static KeyEvent key(int deviceId, int action, int keyCode, int repeat) {
		// A repeat count above 0 marks an auto-repeat of a held key.
		return new KeyEvent(0, 0, action, keyCode, repeat, 0, deviceId, 0, 0, InputDevice.SOURCE_GAMEPAD);
	}

	@Test
	public void gamepadKeysAndAxesGoToTheEngineBySlot() {
		AppGlue glue = AppStart.launch().get();
		ShadowLog.clear();
		connect(glue, 21, GAMEPAD);

		assertTrue(glue.onKeyDown(KeyEvent.KEYCODE_BUTTON_A, key(21, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0)));
		// A repeat is not handled on the pad path: onKeyDown returns false and the key reaches the
		// engine only as onKey0, where 1025 is SOURCE_GAMEPAD.
		assertFalse(glue.onKeyDown(KeyEvent.KEYCODE_BUTTON_A, key(21, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 1)));
		assertTrue(glue.onKeyUp(KeyEvent.KEYCODE_BUTTON_A, key(21, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A, 0)));
		// Inside the dead zone (flat 0.1) the stick reads 0.
		glue.onGenericMotionEvent(stick(21, 0.05f));
		glue.onGenericMotionEvent(stick(21, -0.5f));
		assertEquals(Arrays.asList("onGamepadConnectionChange(0, true)", "onGamepadKey(0, 96, 0)", "onKey0(96, 0, 1025, 1)",
				"onGamepadKey(0, 96, 1)", "onGamepadAxisUpdate(0, 0, 0.00)", "onGamepadAxisUpdate(0, 0, -0.50)"), AppStart.engineLog());
	}

	@Test
	public void slotsFillLowestFirstAndFreedSlotsAreReused() {
		AppGlue glue = AppStart.launch().get();
		GamepadManager manager = glue.getGamepadManager();
		connect(glue, 31, InputDevice.SOURCE_GAMEPAD);
		for (int deviceId = 32; deviceId <= 36; ++deviceId) {
			connect(glue, deviceId, GAMEPAD);
		}
		// Device 31 lacks the joystick source and gets no slot, so 32 to 35 fill slots 0 to 3 and
		// 36 is left without one.
		assertEquals(0b1111, manager.getGamepadSlotsConnectionMask());

		ShadowLog.clear();
		manager.onInputDeviceRemoved(33);
		manager.onInputDeviceRemoved(36);
		// Removing 33 frees slot 1, and removing 36 logs nothing since it had no slot; 37 then
		// takes slot 1, the lowest free one.
		connect(glue, 37, GAMEPAD);
		assertEquals(Arrays.asList("onGamepadConnectionChange(1, false)", "onGamepadConnectionChange(1, true)"), AppStart.engineLog());
		assertEquals(0b1111, manager.getGamepadSlotsConnectionMask());
	}
}
