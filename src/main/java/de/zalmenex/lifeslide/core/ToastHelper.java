/*
 * Wraps Toast.makeText so background callbacks can show a message. The resource id is resolved
 * when the Runnable runs on the UI thread.
 */
package de.zalmenex.lifeslide.core;

import android.app.Activity;
import android.widget.Toast;

/**
 * Shows short toasts. Callers may be on any thread: the toast is shown on the activity's UI thread.
 */
public final class ToastHelper {

    private ToastHelper() {
    }

    public static void showToast(final Activity activity, final int resId) {
        // Called on the UI thread, runOnUiThread runs this at once; from any other thread it is
        // posted.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
