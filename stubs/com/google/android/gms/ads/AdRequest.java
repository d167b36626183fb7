/*
 * Stand-in for Google Mobile Ads' AdRequest (play-services-ads): a request for an ad, with nothing to target.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
