/*
 * Reacts to each dismissed showcase in MainPageFragment's sequence. The host activity must
 * implement ShowcaseCallbacks, otherwise the cast throws ClassCastException.
 */
package de.zalmenex.lifeslide.fragments;

import android.os.Handler;
import android.os.Looper;

import de.zalmenex.lifeslide.activities.callbacks.ShowcaseCallbacks;

/**
 * A showcase of the main page's sequence was dismissed: the host's showcase ends, and once the
 * whole sequence has been shown the real counters replace the demo numbers.
 */
final class ShowcaseSequenceListener implements uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence.OnSequenceItemDismissedListener {
    final MainPageFragment fragment;

    ShowcaseSequenceListener(MainPageFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Runs for every dismissed item, so onShowcaseSkipped is called once per item, not once per
     * sequence.
     */
    public void onDismiss(uk.co.deanwild.materialshowcaseview.MaterialShowcaseView showcaseView) {
        ((ShowcaseCallbacks) fragment.activity).onShowcaseSkipped();
        // Posted, so that it runs after the sequence has moved on to its next item or has ended.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                // loadStatus runs only for a dismissal after which the showcase reports that it
                // has fired, so earlier items leave the demo numbers in place.
                if (fragment.showcase.hasFired()) {
                    fragment.loadStatus(true);
                }
            }
        });
    }
}
