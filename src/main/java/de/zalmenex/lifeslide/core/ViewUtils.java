/*
 * Two unrelated helpers: one switches the translucent status bar flag, and the other updates a
 * button from any thread.
 */
package de.zalmenex.lifeslide.core;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * Small view helpers shared by the screens.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /** Makes the status bar translucent, or opaque again (API 19 and up). */
    public static void setTranslucentStatus(Window window, boolean on) {
        // FLAG_TRANSLUCENT_STATUS exists only from API 19, so below that the call does nothing.
        if (Build.VERSION.SDK_INT >= 19) {
            if (on) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    /**
     * Enables or disables a FancyButton and sets its label, on the activity's UI thread, so network
     * callbacks may call it.
     */
    public static void setButtonState(Activity activity, final View button, final boolean enabled, final String text) {
        // button, enabled and text are final so the Runnable can capture them. Off the UI thread,
        // the change happens later than the call.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // button must be a FancyButton, otherwise the cast throws ClassCastException
                // inside the Runnable on the UI thread.
                button.setEnabled(enabled);
                ((FancyButton) button).setText(text);
            }
        });
    }
}
