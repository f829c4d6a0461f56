/*
 * Stand-in for the game engine's native activity, which is not part of this project and is not
 * rebuilt. It does only what the game's native code does with the project through JNI: from the
 * game's own thread it asks whether a keyboard is connected, opens the input box, waits until
 * DialogUtils.pendingResult leaves "\u0000" and logs the answer.
 */
package engine;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.weldatix.zero_hour_assault.DialogUtils;
import com.weldatix.zero_hour_assault.KeyboardDetector;

public class EngineActivity extends Activity {
    public static final String TAG = "Engine";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Thread(() -> {
            Log.i(TAG, "Keyboard connected: " + KeyboardDetector.isKeyboardConnected(this));
            DialogUtils.showInputBox(this, "Call sign", "Enter your call sign", "Ghost");
            try {
                while (DialogUtils.pendingResult.equals("\u0000")) {
                    Thread.sleep(10);
                }
            } catch (InterruptedException e) {
                return;
            }
            final String result = DialogUtils.pendingResult;
            Log.i(TAG, result.equals("\u00ff") ? "Input box cancelled" : "Input box returned: " + result);
        }, "game").start();
    }
}
