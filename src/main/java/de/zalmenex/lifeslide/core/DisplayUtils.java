/*
 * Both methods round to the nearest whole number, so a round trip can drift: at density 1.5, 1 px
 * becomes 1 dp, which becomes 2 px.
 */
package de.zalmenex.lifeslide.core;

import android.content.Context;

/**
 * Converts between dp and pixels with the display's density.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int pxToDp(Context context, int px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }
}
