/*
 * Callbacks from row binding to the hosting fragment. onImageBound hands over the row's image and
 * text views along with its banner type, so the fragment can fill that row.
 */
package de.zalmenex.lifeslide.callbacks;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Implemented by the fragment that shows banner rows, which asks it whether a row's image is
 * chosen and tells it when a row's image is tapped.
 */
public interface ImageLoadCallback {

    boolean isImageReady(ImageView imageView);

    void onImageBound(ImageView imageView, TextView textView, int bannerType);
}
