/*
 * Stand-in for the Facebook SDK's Sharer: only its Result, what a finished share reports. With no sharing here it
 * carries nothing.
 */
package com.facebook.share;

public interface Sharer {
    final class Result {
        public Result() {
        }
    }
}
