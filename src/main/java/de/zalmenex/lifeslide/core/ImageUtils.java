/*
 * Draws the map marker into a new bitmap on every call, so each call allocates. getMapIcon just
 * delegates to it.
 */
package de.zalmenex.lifeslide.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import de.zalmenex.lifeslide.R;

/**
 * The bitmap the maps mark a chosen position with: a solid circle of 32 dp in the app's teal.
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    public static Bitmap createMarkerBitmap(Context context) {
        // Converts 32 dp to pixels, for example 64 px at density 2, so the marker keeps its
        // physical size on every screen.
        int size = DisplayUtils.dpToPx(context, 32);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(context.getResources().getColor(R.color.teal_500));
        // The centre and the radius are both half the side, so the circle touches all four edges.
        // The corners stay transparent in the new ARGB_8888 bitmap.
        new Canvas(bitmap).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return bitmap;
    }

    /** Same as createMarkerBitmap. */
    public static Bitmap getMapIcon(Context context) {
        return createMarkerBitmap(context);
    }
}
