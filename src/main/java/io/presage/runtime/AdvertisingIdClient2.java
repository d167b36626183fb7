package io.presage.runtime;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * The device's advertising id (aaid) from Google Play services. The lookup blocks: callers run it off the main
 * thread.
 */
public final class AdvertisingIdClient2 {

    public static AdvertisingIdInfo getInfo(Context context) throws Exception {
        return new AdvertisingIdInfo(AdvertisingIdClient.getAdvertisingIdInfo(context).getId());
    }

    public static final class AdvertisingIdInfo {
        public final String id;

        AdvertisingIdInfo(String id) {
            this.id = id;
        }
    }
}
