/*
 * Only the subclasses are created, and the JSON reader fills their public fields. An
 * OfferCompletion carries no data: its presence in an answer is the news.
 */
package com.seldara.android.internal.data;

/**
 * An offer link of the offer wall, by its action.
 */
public abstract class Offer {

    /**
     * An offer that opens in the browser.
     */
    public static final class BrowserRedirect extends Offer {
        public String url;
    }

    /**
     * An offer that opens in the app store; url is the offer's own link.
     */
    public static final class AppStoreRedirect extends Offer {
        public String url;
        public String storeUrl;
    }

    /**
     * An offer the user has completed.
     */
    public static final class OfferCompletion extends Offer {
    }
}
