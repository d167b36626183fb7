/*
 * Reloads the main page, section 0, through selectDrawerItem; it runs on the UI thread because
 * selectDrawerItem creates a Handler.
 */
package de.zalmenex.lifeslide.activities.navigation;

final class PromoSuccessRunnable implements Runnable {

    final PromoSuccessCallback callback;

    PromoSuccessRunnable(PromoSuccessCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        callback.listener.activity.selectDrawerItem(0);
    }
}
