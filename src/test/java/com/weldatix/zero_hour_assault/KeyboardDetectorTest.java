/*
 * Tests KeyboardDetector.isKeyboardConnected with input devices added to Robolectric's shadow
 * InputManager. An alphabetic keyboard with id 7 gives true. A null context, no devices, id -3, or
 * a non-alphabetic keyboard each give false.
 */
package com.weldatix.zero_hour_assault;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.input.InputManager;
import android.view.InputDevice;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class KeyboardDetectorTest extends AppTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private void attach(int id, int keyboardType) {
        shadowOf(app.getSystemService(InputManager.class)).addInputDevice(new InputDevice.Builder()
                .setId(id)
                .setSources(InputDevice.SOURCE_KEYBOARD)
                .setKeyboardType(keyboardType)
                .build());
    }

    @Test
    public void hardwareAlphabeticKeyboardIsDetected() {
        attach(7, InputDevice.KEYBOARD_TYPE_ALPHABETIC);
        assertTrue(KeyboardDetector.isKeyboardConnected(app));
    }

    @Test
    public void noContextNoDevicesVirtualOrNonAlphabeticKeyboardGiveFalse() {
        assertFalse(KeyboardDetector.isKeyboardConnected(null));
        assertFalse(KeyboardDetector.isKeyboardConnected(app));
        // A negative id (-3) is expected to count as a virtual keyboard, even though its type is
        // alphabetic.
        attach(-3, InputDevice.KEYBOARD_TYPE_ALPHABETIC);
        assertFalse(KeyboardDetector.isKeyboardConnected(app));
        // Devices accumulate within the test, so false here means neither the -3 device nor this
        // one counts.
        attach(8, InputDevice.KEYBOARD_TYPE_NON_ALPHABETIC);
        assertFalse(KeyboardDetector.isKeyboardConnected(app));
    }
}
