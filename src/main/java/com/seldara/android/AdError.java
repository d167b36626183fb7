/*
 * Wraps a message and its cause. create is the only way to build one, since the constructor is
 * private.
 */
package com.seldara.android;

/**
 * An error of the SDK, such as a lost connection or a page that failed to load.
 */
public final class AdError extends Exception {

    private AdError(String message, Throwable cause) {
        super(message, cause);
    }

    public static AdError create(String message, Throwable cause) {
        return new AdError(message, cause);
    }
}
