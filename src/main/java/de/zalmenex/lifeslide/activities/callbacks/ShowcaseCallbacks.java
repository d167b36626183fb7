/*
 * Implemented by hosting activities so a showcase tip can report whether it was completed or
 * skipped.
 */
package de.zalmenex.lifeslide.activities.callbacks;

public interface ShowcaseCallbacks {
    boolean isShowcaseActive();
    void onShowcaseSkipped();
    void onShowcaseCompleted();
}
