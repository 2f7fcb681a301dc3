/*
 * Tracks up to four connected gamepads in fixed slots and forwards their input to native code
 * keyed by slot index. The constructor fills slots with gamepads already present and registers for
 * device callbacks. Those callbacks then fill the lowest free slot or clear the removed one, so a
 * pad keeps its slot while others come and go. onKeyEvent and onGenericMotionEvent look up an
 * event's device among the slots and pass keys and dead-zone-filtered axis values on.
 */
package com.raltevik.crt.ext;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.input.InputManager;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

@TargetApi(16)
public class GamepadManager implements InputManager.InputDeviceListener {

    private static String           TAG = "GamepadManager";
    private static final int        _gamepadSlotsCount = 4;

    /**
     * The axes sent for each joystick move; any the device reports no motion range for are
     * skipped.
     */
    private static int[]            _axesToHandle = {
        MotionEvent.AXIS_X,
        MotionEvent.AXIS_Y,
        MotionEvent.AXIS_Z,
        MotionEvent.AXIS_RZ,

        MotionEvent.AXIS_HAT_X,
        MotionEvent.AXIS_HAT_Y,

        MotionEvent.AXIS_LTRIGGER,
        MotionEvent.AXIS_RTRIGGER,
    };

    private final InputManager      _inputManager;

    /**
     * A null entry is a free slot, and the array index is the slot number given to native code.
     */
    private InputDevice[]           _gamepadDevices;
    private int                     _gamepadDevicesCount;

    private static boolean _hasSource(int sources, int source) {

        // All bits of source must be set, not just any overlap.
        return (sources & source) == source;
    }

    private static boolean _isInputDeviceGamepad(InputDevice device) {

        int sources = device.getSources();

        // A device counts as a gamepad only when it reports both gamepad and joystick sources.
        return _hasSource(sources, InputDevice.SOURCE_GAMEPAD) && _hasSource(sources, InputDevice.SOURCE_JOYSTICK);
    }

    public GamepadManager(AppGlue appGlue) {

        _inputManager = (InputManager)appGlue.getSystemService(Context.INPUT_SERVICE);

        _gamepadDevices = new InputDevice[_gamepadSlotsCount];

        // detect present gamepads

        int[] deviceIds = _inputManager.getInputDeviceIds();
        for (int deviceId : deviceIds) {
            InputDevice device = _inputManager.getInputDevice(deviceId);
            if (!_isInputDeviceGamepad(device)) {
                continue;
            }
            // gamepads beyond the available slots are left out
            if (_gamepadDevicesCount >= _gamepadDevices.length) {
                break;
            }
            _gamepadDevices[_gamepadDevicesCount] = device;
            ++_gamepadDevicesCount;
        }
        Log.i(TAG, String.format("Detected [%d] gamepads (for [%d] slots):", _gamepadDevicesCount, _gamepadDevices.length));
        for (int gamepadIndex = 0; gamepadIndex < _gamepadDevicesCount; ++gamepadIndex) {
            InputDevice device = _gamepadDevices[gamepadIndex];
            Log.i(TAG, String.format("  %d: [%d][%s][%s]", gamepadIndex, device.getId(), device.getDescriptor(), device.getName()));
        }


        // A null handler makes the callbacks arrive on the calling thread's looper.
        _inputManager.registerInputDeviceListener(this, null);
    }

    public int getGamepadSlotsCount() {

        return _gamepadDevices.length;
    }

    public int getGamepadSlotsConnectionMask() {

        int result = 0;
        for (int gamepadIndex = 0; gamepadIndex < _gamepadDevices.length; ++gamepadIndex) {
            if (_gamepadDevices[gamepadIndex] == null) {
                continue;
            }
            // Bit i marks slot i as occupied, e.g. pads in slots 0 and 2 give 0b101 = 5.
            result |= (1 << gamepadIndex);
        }

        return result;
    }

    /**
     * Returns the slot holding the device with this id, or -1 if none does.
     */
    private int _getGamepadIndex(int deviceId) {

        for (int gamepadIndex = 0; gamepadIndex < _gamepadDevices.length; ++gamepadIndex) {
            InputDevice device = _gamepadDevices[gamepadIndex];
            if (device != null && device.getId() == deviceId) {
                return gamepadIndex;
            }
        }

        return -1;
    }

    public boolean onKeyEvent(int keyCode, KeyEvent event) {

        boolean handled = false;

        int source = event.getSource();
        if (_hasSource(source, InputDevice.SOURCE_GAMEPAD)) {
            // The loop runs once; break serves as an early exit.
            for (;;) {
                int deviceId = event.getDeviceId();
                int gamepadIndex = _getGamepadIndex(deviceId);
                if (gamepadIndex < 0) {
                    break;
                }
                // Back is left unhandled so the activity's own back handling still runs.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    break;
                }

                int repeatCount = event.getRepeatCount();
                // Repeats are dropped and reported unhandled; down and up events both have repeat
                // count 0, so press and release reach native code with the KeyEvent action as
                // state.
                if (repeatCount == 0) {
                    int action = event.getAction();
                    onGamepadKey(gamepadIndex, keyCode, action);
                    handled = true;
                }
                break;
            }
        }

        return handled;
    }

    public boolean onGenericMotionEvent(MotionEvent event) {

        int source = event.getSource();
        int action = event.getAction();
        // Only move events from joystick sources on a slotted device are read; the method always
        // returns false, so the event continues to other handlers.
        if (_hasSource(source, InputDevice.SOURCE_JOYSTICK) && action == MotionEvent.ACTION_MOVE) {
            int deviceId = event.getDeviceId();
            int gamepadIndex = _getGamepadIndex(deviceId);
            if (gamepadIndex >= 0) {
                InputDevice device = _gamepadDevices[gamepadIndex];
                for (int axis : _axesToHandle) {
                    InputDevice.MotionRange motionRange = device.getMotionRange(axis, source);
                    if (motionRange != null) {
                        float flat = motionRange.getFlat();
                        float value = event.getAxisValue(axis);
                        // Dead zone: a value whose magnitude is below the axis flat becomes 0,
                        // e.g. with flat 0.1 the value 0.05 gives 0, while -0.2 passes unchanged.
                        if (Math.abs(value) < flat) {
                            value = 0.0f;
                        }
                        onGamepadAxisUpdate(gamepadIndex, axis, value);
                    }
                }
            }
        }

        return false;
    }

    @Override
    public void onInputDeviceAdded(int deviceId) {

        InputDevice device = _inputManager.getInputDevice(deviceId);
        if (!_isInputDeviceGamepad(device)) {
            return;
        }

        int freeGamepadIndex;
        // The loop stops at the first null slot, or at the array length when all slots are full.
        for (freeGamepadIndex = 0; freeGamepadIndex < _gamepadDevices.length; ++freeGamepadIndex) {
            if (_gamepadDevices[freeGamepadIndex] == null) {
                break;
            }
        }
        if (freeGamepadIndex < _gamepadDevices.length) {
            _gamepadDevices[freeGamepadIndex] = device;
            ++_gamepadDevicesCount;

            Log.i(TAG, String.format("Added gamepad at index [%d]: [%d][%s][%s]", freeGamepadIndex, device.getId(), device.getDescriptor(), device.getName()));
            onGamepadConnectionChange(freeGamepadIndex, true);
        }
        else {
            Log.i(TAG, String.format("Added gamepad, but no free indexes left: [%d][%s]", device.getId(), device.getDescriptor()));
        }
    }

    @Override
    public void onInputDeviceRemoved(int deviceId) {

        int gamepadIndex = _getGamepadIndex(deviceId);
        if (gamepadIndex >= 0) {
            InputDevice device = _gamepadDevices[gamepadIndex];
            // Clearing the slot rather than compacting keeps the other pads' indices stable.
            _gamepadDevices[gamepadIndex] = null;
            --_gamepadDevicesCount;

            Log.i(TAG, String.format("Removed gamepad at index [%d]: [%d][%s][%s]", gamepadIndex, device.getId(), device.getDescriptor(), device.getName()));
            onGamepadConnectionChange(gamepadIndex, false);
        }
    }

    /**
     * Device changes are not acted on; a slot keeps the InputDevice object it was given.
     */
    @Override
    public void onInputDeviceChanged(int deviceId) {
    }

    /**
     * Implemented natively; slot and gamepadIndex are indices into _gamepadDevices.
     */
    public static native void onGamepadKey(int slot, int key, int state);
    public static native void onGamepadConnectionChange(int gamepadIndex, boolean connected);
    public static native void onGamepadAxisUpdate(int gamepadIndex, int axis, float value);

}
