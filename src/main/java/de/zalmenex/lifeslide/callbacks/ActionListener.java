/*
 * A single callback with no arguments or result, so the fragment reads what it needs itself.
 */
package de.zalmenex.lifeslide.callbacks;

/**
 * Implemented by a fragment whose activity calls onAction to have it act on what the activity was
 * started with.
 */
public interface ActionListener {

    void onAction();
}
