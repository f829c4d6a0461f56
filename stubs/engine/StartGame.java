/*
 * The start under Robolectric, which plays the device: the Application from the manifest is
 * created, the device's media storage stand-in is registered, the engine's stand-in activity is
 * launched and the main looper run. It prints the log lines and what the input box shows, then
 * presses OK. Run by the README's start command; not one of the tests.
 */
package engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import media.DownloadsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartGame {
    /** Launches the engine's activity and runs the main looper until its game thread shows the box. */
    public static AlertDialog openInputBox() throws InterruptedException {
        Robolectric.buildActivity(EngineActivity.class).setup();
        for (int i = 0; i < 500 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Runs the main looper until the engine's stand-in logged a line holding text. */
    public static boolean awaitLog(String text) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(EngineActivity.TAG)) {
                if (item.msg.contains(text)) return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    @Test
    public void start() throws InterruptedException {
        ShadowLog.stream = System.out;
        Robolectric.setupContentProvider(DownloadsProvider.class, "media");
        System.out.println("Started " + RuntimeEnvironment.getApplication().getClass().getName() + " of " + RuntimeEnvironment.getApplication().getPackageName());
        final AlertDialog box = openInputBox();
        final ShadowAlertDialog screen = shadowOf(box);
        System.out.println("On screen: input box \"" + screen.getTitle() + "\", \""
                + screen.getMessage() + "\", text \"" + ((EditText) screen.getView()).getText() + "\"");
        box.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitLog("Input box returned");
    }
}
