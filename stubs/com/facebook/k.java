/*
 * Stand-in for the Facebook SDK's FacebookException under the obfuscated name the code throws.
 */
package com.facebook;

public class k extends RuntimeException {
    public k(String message) {
        super(message);
    }
}
