/*
 * Reports whether a physical alphabetic keyboard is attached by walking every input device the
 * system InputManager lists and returning true at the first match. A null context, a missing
 * service or an empty device list all give false.
 */
package com.weldatix.zero_hour_assault;

import android.content.Context;
import android.hardware.input.InputManager;
import android.view.InputDevice;

public final class KeyboardDetector {
    public static boolean isKeyboardConnected(Context context) {
        if (context == null) {
            return false;
        }

        InputManager inputManager =
                (InputManager) context.getSystemService(Context.INPUT_SERVICE);

        if (inputManager == null) {
            return false;
        }

        int[] deviceIds = inputManager.getInputDeviceIds();

        if (deviceIds == null || deviceIds.length == 0) {
            return false;
        }

        for (int deviceId : deviceIds) {
            InputDevice device = inputManager.getInputDevice(deviceId);

            // Virtual devices are skipped, so only hardware-backed keyboards count.
            if (device == null || device.isVirtual()) {
                continue;
            }

            boolean keyboardSource = (device.getSources()
                    & InputDevice.SOURCE_KEYBOARD) == InputDevice.SOURCE_KEYBOARD;

            // Both the keyboard source bit and the alphabetic keyboard type are required; a
            // non-alphabetic key device that still has the keyboard source bit is passed over.
            if (keyboardSource && device.getKeyboardType() == InputDevice.KEYBOARD_TYPE_ALPHABETIC) {
                return true;
            }
        }

        return false;
    }
}
