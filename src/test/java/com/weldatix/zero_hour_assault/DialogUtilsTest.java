package com.weldatix.zero_hour_assault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import engine.StartGame;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

public class DialogUtilsTest extends AppTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static EditText field(AlertDialog box) {
        return (EditText) shadowOf(box).getView();
    }

    /** Opens the box the way the game's native code does, and runs the main looper. */
    private AlertDialog show(String defaultValue) {
        DialogUtils.showInputBox(activity, "Title", "Message", defaultValue);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog box, int button) {
        box.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void typedTextAndOkReachTheEngine() throws Exception {
        final AlertDialog box = StartGame.openInputBox();
        assertEquals("\u0000", DialogUtils.pendingResult);
        field(box).setText("Viper");
        press(box, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Viper", DialogUtils.pendingResult);
        assertTrue(StartGame.awaitLog("Input box returned: Viper"));
    }

    @Test
    public void doneCancelBackDefaultTextKeyboardAndNullArguments() {
        DialogUtils.showInputBox(activity, "Title", "Message", "Ghost");
        AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Ghost", field(box).getText().toString());
        assertEquals(5, field(box).getSelectionStart());
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(shadowOf((InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
        field(box).setText("Done");
        field(box).onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Done", DialogUtils.pendingResult);

        press(show(null), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("\u00ff", DialogUtils.pendingResult);
        box = show(null);
        box.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("\u00ff", DialogUtils.pendingResult);

        assertNullRefused("activity cannot be null", null, "Title", "Message");
        assertNullRefused("caption cannot be null", activity, null, "Message");
        assertNullRefused("prompt cannot be null", activity, "Title", null);
    }

    private static void assertNullRefused(String text, Activity activity, String title,
            String message) {
        try {
            DialogUtils.showInputBox(activity, title, message, "");
            fail(text);
        } catch (NullPointerException e) {
            assertEquals(text, e.getMessage());
        }
    }

    @Test
    public void typedCharactersAreSpokenOnlyWithTheSpeakCharsFile() throws Exception {
        EditText input = field(show(""));
        final ShadowTextToSpeech engine =
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        input.append("a");
        assertNull(engine.getLastSpokenText());

        final File flag = new File(activity.getFilesDir(), "app/speakchars");
        assertTrue(flag.getParentFile().mkdirs() && flag.createNewFile());
        input = field(show(""));
        input.append("a");
        assertEquals("a", engine.getLastSpokenText());
        input.append(" ");
        assertEquals("Space", engine.getLastSpokenText());
        input.getText().delete(1, 2);
        assertEquals("Space deleted", engine.getLastSpokenText());
    }
}
