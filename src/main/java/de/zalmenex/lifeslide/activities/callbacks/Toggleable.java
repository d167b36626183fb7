/*
 * Exposes a checked state that callers can read without knowing the concrete type.
 */
package de.zalmenex.lifeslide.activities.callbacks;

public interface Toggleable {
    boolean isChecked();
}
