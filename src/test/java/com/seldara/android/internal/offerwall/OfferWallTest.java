package com.seldara.android.internal.offerwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.seldara.android.SeldaRa;
import com.seldara.android.PlayerMetaData;
import com.seldara.android.internal.AdLogger;
import com.seldara.android.internal.data.Offer;
import com.seldara.android.internal.network.AdApiClient;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import localserver.LocalServer;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class OfferWallTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The local server must be up before the SDK or get() sends any request.
        LocalServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** Lets the SDK's background work finish, then runs what it posted to the main thread. */
    private static void settle() throws Exception {
        // The empty task is awaited with a 20 second limit, so a stuck executor fails the test
        // with a TimeoutException instead of hanging it; the looper is idled afterwards because
        // results posted to the main thread run only when it is idled.
        AdLogger.executor.submit(() -> { }).get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String get(String url) throws Exception {
        // A blocking GET through its own OkHttpClient, independent of the WebView; the tests use
        // it to read the wall page and to poll the completion endpoint.
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
    }

    @Test
    public void showOfferWallLoadsTheWallAndFollowsItsLinks() throws Exception {
        SeldaRa.get().setPlayerId("42");
        SeldaRa.get().setPlayerMetaData(new PlayerMetaData.Builder().setNumber(7).build());
        SeldaRa.get().showOfferWall(app);
        // The intent that showOfferWall started is taken from the application's shadow and used to
        // build the activity, so any extras it carries reach the activity.
        Intent started = shadowOf(app).getNextStartedActivity();
        OfferWallActivity activity = Robolectric.buildActivity(OfferWallActivity.class, started).setup().get();
        settle();

        // The WebView is expected to be the first child of the activity's content frame.
        WebView web = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        Uri wall = Uri.parse(shadowOf(web).getLastLoadedUrl());
        // Clearing the query compares only the base URL, so the order of the parameters does not
        // matter.
        assertEquals("https://api.seldara.example/wall", wall.buildUpon().clearQuery().build().toString());
        String salt = wall.getQueryParameter("salt");
        // The salt is kept because the offer and completion URLs below must carry the same value,
        // tying them to this wall load.
        assertEquals(10, salt.length());
        assertEquals("sdk", wall.getQueryParameter("location"));
        assertEquals("de.zalmenex.lifeslide", wall.getQueryParameter("pkd_id"));
        assertEquals("42", wall.getQueryParameter("player_id"));
        assertEquals("7", wall.getQueryParameter("md_number"));
        // parseInt throws on a missing or non-numeric appid, which also fails the test.
        assertTrue(Integer.parseInt(wall.getQueryParameter("appid")) > 0);

        List<String> links = new ArrayList<>();
        Matcher href = Pattern.compile("href=\"(seldara://[^\"]+)\"").matcher(get(wall.toString()));
        while (href.find()) {
            links.add(href.group(1));
        }
        WebViewClient client = shadowOf(web).getWebViewClient();
        // browser offer: opened in the browser
        assertTrue(client.shouldOverrideUrlLoading(web, links.get(1)));
        assertEquals("https://api.seldara.example/offer/1?salt=" + salt,
            shadowOf(activity).getNextStartedActivity().getDataString());
        // app-store offer: the store opens, and the offer's own url is fetched
        assertTrue(client.shouldOverrideUrlLoading(web, links.get(2)));
        assertEquals("market://details?id=example.offer", shadowOf(activity).getNextStartedActivity().getDataString());
        String completion = "https://api.seldara.example/checkforoffercompletion?salt=" + salt;
        // The offer URL is fetched in the background, so the endpoint is polled every 20 ms while
        // its reply contains "null", for at most 10 seconds; if time runs out, the assertion below
        // fails.
        for (long end = System.currentTimeMillis() + 10_000; get(completion).contains("null")
            && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertEquals("{\"status\":\"ok\",\"data\":{}}", get(completion));

        // The close link is used last because it finishes the activity the other links were tested
        // in.
        assertTrue(client.shouldOverrideUrlLoading(web, links.get(0)));
        assertEquals("seldara://close", links.get(0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wallBecomesInvalidWhenTheConnectionIsLostAndLoadedWhenItReturns() throws Exception {
        // The wall is built directly on an AdApiClient for SeldaRa.BASE_URL, without the activity.
        OfferWall wall = new OfferWall(app, new AdApiClient(app, SeldaRa.BASE_URL));
        List<String> changes = new ArrayList<>();
        wall.setListener(new OfferWall.StateListener() {
            @Override
            public void onStateChanged(int oldState, int newState) {
                // Each change is recorded as "old>new", so the whole sequence can be compared with
                // one list.
                changes.add(oldState + ">" + newState);
            }

            @Override
            public void onProgress(int progress) {
            }
        });
        // onResume starts the first load; settle lets it finish, which produces the first two
        // transitions.
        wall.onResume();
        settle();

        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        // The current active network is kept so it can be restored as the second broadcast.
        NetworkInfo up = manager.getActiveNetworkInfo();
        NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        // Down first, then up: each round sets the info as active and for its type, broadcasts
        // CONNECTIVITY_ACTION carrying it, and idles the main looper so the receiver runs before
        // the next round.
        for (NetworkInfo info : new NetworkInfo[]{down, up}) {
            shadowOf(manager).setActiveNetworkInfo(info);
            shadowOf(manager).setNetworkInfo(info.getType(), info);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
            shadowOf(Looper.getMainLooper()).idle();
        }

        // 0>1 and 1>6 come from the initial load, 6>-2 from the lost connection, and -2>6 from its
        // return.
        assertEquals(List.of("0>1", "1>6", "6>-2", "-2>6"), changes);
        // The error from the disconnection is still reported after the reconnection.
        assertEquals("No internet connectivity", wall.getError().getMessage());
    }

    @Test
    public void offerJsonBecomesTheOfferTypeOfItsAction() throws Exception {
        // Registering OfferWallJsonAdapter makes adapter(Offer.class) decode through it.
        JsonAdapter<Offer> adapter = new Moshi.Builder().add(new OfferWall.OfferWallJsonAdapter()).build()
            .adapter(Offer.class);
        Offer.AppStoreRedirect store = (Offer.AppStoreRedirect) adapter.fromJson(
            "{\"action\":\"appstore\",\"url\":\"https://o.example/2\",\"storeUrl\":\"market://details?id=x\"}");
        assertEquals("https://o.example/2", store.url);
        assertEquals("market://details?id=x", store.storeUrl);
        assertEquals("https://o.example/1", ((Offer.BrowserRedirect) adapter.fromJson(
            "{\"action\":\"browser\",\"url\":\"https://o.example/1\"}")).url);
        // An action such as "reward" maps to its offer type, while an unknown action or a missing
        // one yields null rather than throwing.
        assertTrue(adapter.fromJson("{\"action\":\"reward\"}") instanceof Offer.OfferCompletion);
        assertNull(adapter.fromJson("{\"action\":\"survey\"}"));
        assertNull(adapter.fromJson("{\"url\":\"https://o.example/1\"}"));
    }
}
