/*
 * Stand-in for Google Play services' Preconditions (play-services-base), under the obfuscated name the code
 * calls: b(boolean, Object) checkArgument.
 */
package com.google.android.gms.common.internal;

public final class r {
    public static void b(boolean expression, Object errorMessage) {
        if (!expression) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
    }
}
