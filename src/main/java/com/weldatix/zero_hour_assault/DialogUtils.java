package com.weldatix.zero_hour_assault;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import java.io.File;
import java.util.Objects;

//Functions to display dialog over native activity.
public final class DialogUtils {
        // "\u0000" means no answer yet, "\u00ff" means the dialog was cancelled.
        public static volatile String pendingResult = "\u0000";
        private static TextToSpeech mTextToSpeech;
        private static boolean mTTSInitDone;

        public static void showInputBox(
                final Activity activity,
                final String title,
                final String message,
                final String defaultValue
        ) {
                Objects.requireNonNull(activity, "activity cannot be null");
                Objects.requireNonNull(title, "caption cannot be null");
                Objects.requireNonNull(message, "prompt cannot be null");

                pendingResult = "\u0000";

                if (mTextToSpeech == null) {
                        mTextToSpeech = new TextToSpeech(
                                activity.getApplicationContext(),
                                status -> {
                                        if (status == TextToSpeech.SUCCESS) {
                                                mTTSInitDone = true;
                                        }
                                }
                        );
                }

                activity.runOnUiThread(() -> {
                        final EditText input = new EditText(activity);
                        input.setSingleLine(true);
                        input.setFilters(new InputFilter[]{
                                new InputFilter.LengthFilter(100000)
                        });
                        input.setText(defaultValue == null ? "" : defaultValue);
                        input.setSelection(input.getText().length());
                        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                        final File speakCharsFile = new File(
                                activity.getFilesDir().getAbsolutePath() + "/app",
                                "speakchars"
                        );
                        if (speakCharsFile.exists()) {
                                input.addTextChangedListener(new TextWatcher() {
                                        private String beforeText = "";

                                        @Override
                                        public void beforeTextChanged(
                                                final CharSequence s,
                                                final int start,
                                                final int count,
                                                final int after
                                        ) {
                                                beforeText = s.toString();
                                        }

                                        @Override
                                        public void onTextChanged(
                                                final CharSequence s,
                                                final int start,
                                                final int before,
                                                final int count
                                        ) {
                                                final String afterText = s.toString();
                                                if (count > before) {
                                                        final String typed = afterText.substring(
                                                                start,
                                                                Math.min(count + start, afterText.length())
                                                        );
                                                        speak(inputBoxSpeak(typed));
                                                } else if (before > count && beforeText.length() > afterText.length()) {
                                                        final String removed = beforeText.substring(
                                                                start,
                                                                Math.min(before + start, beforeText.length())
                                                        );
                                                        speak(inputBoxSpeak(removed) + " deleted");
                                                }
                                        }

                                        @Override
                                        public void afterTextChanged(final Editable s) {
                                        }
                                });
                        }

                        final AlertDialog dialog = new AlertDialog.Builder(activity)
                                .setTitle(title)
                                .setMessage(message)
                                .setView(input)
                                .setCancelable(true)
                                .setOnCancelListener(dialogInterface ->
                                        pendingResult = "\u00ff"
                                )
                                .setPositiveButton("OK", (dialogInterface, which) ->
                                        pendingResult = input.getText().toString()
                                )
                                .setNegativeButton("Cancel", (dialogInterface, which) ->
                                        pendingResult = "\u00ff"
                                )
                                .create();

                        input.setOnEditorActionListener((v, actionId, event) -> {
                                if (actionId == EditorInfo.IME_ACTION_DONE) {
                                        final Button button =
                                                dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                        if (button != null) {
                                                button.performClick();
                                        }
                                        return true;
                                }
                                return false;
                        });

                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setOnShowListener(dialogInterface -> {
                                input.requestFocus();
                                input.postDelayed(() -> {
                                        final InputMethodManager manager =
                                                (InputMethodManager) activity.getSystemService(
                                                        Context.INPUT_METHOD_SERVICE
                                                );
                                        if (manager != null) {
                                                manager.showSoftInput(
                                                        input,
                                                        InputMethodManager.SHOW_IMPLICIT
                                                );
                                        }
                                }, 100L);
                        });

                        dialog.show();
                });
        }

        //The following function contains all of the special characters required for speaking back text.
        private static String inputBoxSpeak(final String raw) {
            String returnString = raw;
            if (returnString.equals(" ")) returnString = "Space";
            if (returnString.equals("-")) returnString = "Dash";
            if (returnString.equals(".")) returnString = "Dot";
            if (returnString.equals(",")) returnString = "Comma";
            if (returnString.equals("@")) returnString = "At";
            if (returnString.equals(">")) returnString = "Greater";
            if (returnString.equals(";")) returnString = "Semicolon";
            if (returnString.equals(":")) returnString = "Colon";
            if (returnString.equals("\t")) returnString = "Tab";
            if (returnString.equals("\'")) returnString = "Apostrophe";
            if (returnString.equals("<")) returnString = "Less";
            if (returnString.equals("_")) returnString = "Underline";
            if (returnString.equals("+")) returnString = "Plus";
            if (returnString.equals("=")) returnString = "Equals";
            if (returnString.equals("!")) returnString = "Exclamation Mark";
            if (returnString.equals("\"")) returnString = "Quote";
            if (returnString.equals("\\")) returnString = "Backslash";
            if (returnString.equals("/")) returnString = "Slash";
            if (returnString.equals("£")) returnString = "Pounds";
            if (returnString.equals("$")) returnString = "Dollar";
            if (returnString.equals("%")) returnString = "Percent";
            if (returnString.equals("^")) returnString = "Carret";
            if (returnString.equals("&")) returnString = "And";
            if (returnString.equals("*")) returnString = "Star";
            if (returnString.equals("(")) returnString = "Left Parenthesis";
            if (returnString.equals(")")) returnString = "Right Parenthesis";
            if (returnString.equals("[")) returnString = "Left Bracket";
            if (returnString.equals("]")) returnString = "Right Bracket";
            if (returnString.equals("{")) returnString = "Left Brace";
            if (returnString.equals("}")) returnString = "Right Brace";
            if (returnString.equals("|")) returnString = "Bar";
            if (returnString.equals("?")) returnString = "Question Mark";
            if (returnString.equals("`")) returnString = "Grave";
            if (returnString.equals("¬")) returnString = "Not";
            if (returnString.equals("#")) returnString = "Number";
            if (returnString.equals("~")) returnString = "Tilda";
            return returnString;
        }

        private static void speak(final String text) {
                if (mTTSInitDone && mTextToSpeech != null && text != null && !text.isEmpty()) {
                        mTextToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
                }
        }
}
