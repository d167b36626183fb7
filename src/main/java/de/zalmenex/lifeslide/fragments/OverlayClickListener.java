/*
 * When the transparent overlay is tapped, restyles it as a dark translucent layer with white
 * fragment_overlay_too_many_unlocks text.
 */
package de.zalmenex.lifeslide.fragments;

import android.graphics.Color;
import android.view.View;

import de.zalmenex.lifeslide.R;

final class OverlayClickListener implements View.OnClickListener {
    final AdOverlayRunnable runnable;

    OverlayClickListener(AdOverlayRunnable runnable) {
        this.runnable = runnable;
    }

    public void onClick(View v) {
        // Reads the overlay through the fragment field, so it restyles the overlay currently
        // stored on the fragment.
        runnable.loader.fragment.overlayText.setBackgroundResource(R.color.black_transparent);
        runnable.loader.fragment.overlayText.setText(R.string.fragment_overlay_too_many_unlocks);
        runnable.loader.fragment.overlayText.setTextColor(Color.WHITE);
    }
}
