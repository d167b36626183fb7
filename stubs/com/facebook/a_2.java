/*
 * Stand-in for the Facebook SDK's AccessToken under the obfuscated name the code calls: a() is
 * getCurrentAccessToken. There is no Facebook sign-in here, so there is never a current token.
 */
package com.facebook;

public final class a_2 {
    private a_2() {
    }

    public static a_2 a() {
        return null;
    }
}
