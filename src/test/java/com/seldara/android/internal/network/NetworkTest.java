/*
 * Covers two parts of the network layer. The first test builds the wall URL and checks its query
 * parameters before and after ad tracking is limited. The advertising id and the tracking flag
 * follow that setting, while the locally stored uid and the app version are always sent. The other
 * two tests add listeners to the shared ConnectivityMonitor and send connectivity broadcasts. They
 * check who hears each broadcast, that removing the last listener puts the receiver count back
 * where it was, and that a listener removing itself in its callback does not stop the others from
 * being told.
 */
package com.seldara.android.internal.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.seldara.android.SeldaRa;

import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    @Test
    public void advertisingIdIsSentOnlyWhileTrackingIsAllowedAndTheLocalUidAndAppVersionAlways() throws Exception {
        LocalServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // With tracking allowed, gaid carries the id that AdvertisingIdClient reports, and
        // ad_tracking_enabled is true.
        Uri tracked = Uri.parse(new AdApiClient(app, SeldaRa.BASE_URL).buildWallUrl("SALT"));
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(app).getId(), tracked.getQueryParameter("gaid"));
        assertEquals("true", tracked.getQueryParameter("ad_tracking_enabled"));
        // The uid is read from the preferences after the URL was built, and it must match the uid
        // parameter in the URL.
        String uid = app.getSharedPreferences("com.seldara.android.preferences", Context.MODE_PRIVATE).getString("advertising_id", null);
        assertEquals(uid, tracked.getQueryParameter("seldara_uid"));
        // Package revision and app version are checked together as "1 1.0".
        assertEquals("1 1.0", tracked.getQueryParameter("pkg_rev") + " " + tracked.getQueryParameter("app_version"));

        // the user limits ad tracking
        app.getSharedPreferences("com.google.android.gms.ads.identifier", Context.MODE_PRIVATE).edit()
            .putBoolean("limit_ad_tracking", true).commit();
        // A new client is built after the flag is written, so the URL is computed again under the
        // limited setting.
        Uri limited = Uri.parse(new AdApiClient(app, SeldaRa.BASE_URL).buildWallUrl("SALT"));
        // Limited tracking drops gaid and sends false, but the local uid stays the same.
        assertNull(limited.getQueryParameter("gaid"));
        assertEquals("false", limited.getQueryParameter("ad_tracking_enabled"));
        assertEquals(uid, limited.getQueryParameter("seldara_uid"));
    }

    @Test
    public void connectivityMonitorTellsItsListenersOfAChange() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        List<String> heard = new ArrayList<>();
        ConnectivityMonitor.ConnectivityListener listener = new ConnectivityMonitor.ConnectivityListener() {
            @Override
            public void onConnected() {
                heard.add("connected");
            }

            @Override
            public void onDisconnected() {
                heard.add("disconnected");
            }
        };
        ConnectivityMonitor monitor = ConnectivityMonitor.getInstance(app);
        // the app's manifest receivers are registered too
        int registered = shadowOf(app).getRegisteredReceivers().size();
        // Because the count was taken before this add, the receivers must be back to that number
        // once the listener is removed.
        monitor.addListener(listener);
        // The disconnected Wi-Fi network is both set as the manager's state and sent as the
        // broadcast's extra, so the monitor sees a disconnect whichever source it reads.
        NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, down);
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
            .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, down);
        app.sendBroadcast(change);
        // Broadcast receivers run on the main looper, so it is idled before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The second, identical broadcast comes after removal and must go unheard, so heard ends
        // up with one entry.
        monitor.removeListener(listener);
        app.sendBroadcast(change);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("disconnected"), heard);
        assertEquals(registered, shadowOf(app).getRegisteredReceivers().size());
    }

    @Test
    public void connectivityMonitorTellsTheOtherListenersWhenOneRemovesItself() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityMonitor monitor = ConnectivityMonitor.getInstance(app);
        List<String> heard = new ArrayList<>();
        for (String name : new String[]{"first", "second"}) {
            monitor.addListener(new ConnectivityMonitor.ConnectivityListener() {
                @Override
                public void onConnected() {
                }

                @Override
                public void onDisconnected() {
                    heard.add(name);
                    // Each listener removes itself from inside its own callback, while the monitor
                    // is still notifying.
                    monitor.removeListener(this);
                }
            });
        }
        // A broadcast with no extras is expected to reach onDisconnected in both listeners.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        // Both listeners were told, in the order they were added, so the first one's removal did
        // not skip the second.
        assertEquals(List.of("first", "second"), heard);
    }
}
