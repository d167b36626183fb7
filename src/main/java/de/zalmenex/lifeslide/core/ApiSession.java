/*
 * Opens and closes the soft keyboard around dialogs with text input. LuckyNumber is the opening
 * half: a Runnable that holds the activity and the field. clearSession is the closing half and
 * needs only the activity. The two share no state, so closing works even when no LuckyNumber ran.
 */
package de.zalmenex.lifeslide.core;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * The soft keyboard of an input dialog: LuckyNumber opens it on the dialog's first field once the
 * dialog shows, and clearSession or checkSession closes it again when the dialog is dismissed.
 */
public final class ApiSession {

    private ApiSession() {
    }

    /** Closes the soft keyboard the activity's window shows. */
    public static void clearSession(Activity activity) {
        // A null activity makes this a no-op instead of throwing.
        if (activity == null) {
            return;
        }
        View focused = activity.getCurrentFocus();
        // hideSoftInputFromWindow needs a window token, and with nothing focused the decor view
        // still supplies the token of the activity's window.
        View view = focused != null ? focused : activity.getWindow().getDecorView();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags of 0 hide the keyboard however it was shown, including when it was forced open.
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Same as clearSession. */
    public static void checkSession(Activity activity) {
        clearSession(activity);
    }

    /**
     * Focuses the field for the lucky number and opens the soft keyboard on it. Posted to the UI
     * thread, so it runs after the dialog that holds the field is shown.
     */
    public static class LuckyNumber implements Runnable {

        private final Activity activity;
        private final EditText field;

        public LuckyNumber(Activity activity, EditText field) {
            this.activity = activity;
            this.field = field;
        }

        @Override
        public void run() {
            // Focus comes first, so the input method has a focused field to attach the keyboard
            // to.
            field.requestFocus();
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_IMPLICIT asks for the keyboard without forcing it, and clearSession's flags of
            // 0 close it again.
            manager.showSoftInput(field, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
