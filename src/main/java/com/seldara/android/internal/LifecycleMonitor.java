/*
 * Only a holder for the listener interface that such views implement; the private constructor
 * keeps it from being instantiated.
 */
package com.seldara.android.internal;

/**
 * Resume and pause of the screen that shows an SDK view, handed on to that view.
 */
public final class LifecycleMonitor {

    private LifecycleMonitor() {
    }

    public interface LifecycleListener {
        void onResume();

        void onPause();
    }
}
