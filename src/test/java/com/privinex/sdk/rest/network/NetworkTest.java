/*
 * Drives ApiClient, LeadPoster and PostbackFetcher against the local server and records each
 * outcome as a string in results. next runs one call, waits through Await.until for a new entry,
 * and returns it, so each assertion checks exactly the outcome of the call just made.
 */
package com.privinex.sdk.rest.network;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.privinex.sdk.Await;

import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private final ApiClient api = ApiClient.getInstance();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<String> results = new ArrayList<>();
    /** Notes each outcome as "status text"; a placeholder Object counts as no text. */
    private final PostCallback record = new PostCallback() {
        @Override
        public void onSuccess(int statusCode, Object data) {
            // Any non-String payload counts as no text, so "201 " means success with nothing to
            // show.
            results.add(statusCode + " " + (data instanceof String ? data : ""));
        }

        @Override
        public void onFailure(int statusCode, String message) {
            results.add("failure " + statusCode + " " + message);
        }
    };

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
    }

    /**
     * Remembers the list size before the call, so the entry returned is the first one that call
     * added, even if older entries exist.
     */
    private String next(Runnable call) throws Exception {
        int before = results.size();
        call.run();
        Await.until(() -> results.size() > before);
        return results.get(before);
    }

    @Test
    public void downloadBitmapHandsTheImageToTheMainThread() throws Exception {
        Bitmap[] loaded = {null};
        // The bitmap is handed over through the main thread, which Await.until idles so the lambda
        // can run.
        api.downloadBitmap(Await.BASE + "creatives/icon.png", bitmap -> loaded[0] = bitmap);
        Await.until(() -> loaded[0] != null);
        // The icon served for this path is 4 by 3 pixels.
        assertEquals("4x3", loaded[0].getWidth() + "x" + loaded[0].getHeight());
    }

    @Test
    public void leadThenPostbackThenPostFormCreditTheOffer() throws Exception {
        // LeadPoster is run on its own thread and reports through the main handler; a created lead
        // answers 201 with no text.
        assertEquals("201 ", next(() -> new Thread(new LeadPoster(api,
            Await.BASE + "leads/o2?subid=user-net&click_id=c-net", main, record)).start()));
        String postback = Await.BASE + "postbacks/c-net/fire";
        // The fetcher's success text is the postback URL, which the next step posts to.
        assertEquals("200 " + postback, next(() -> new Thread(new PostbackFetcher(api,
            Await.BASE + "postbacks/c-net", main, record)).start()));
        // postForm is called directly, not on a new thread, and reports 200 with no text.
        assertEquals("200 ", next(() -> api.postForm(postback, record)));
        String history = Await.call("GET", Await.BASE + "publishers/pub1/adwalls/wall1/transactions?subid=user-net");
        // The transaction history read afterwards must contain an entry whose click_id field is
        // empty.
        assertEquals(true, history.contains("\"click_id\":\"\""));
    }

    @Test
    public void errorStatusesReachTheCallerAndARefusedCallReportsZero() throws Exception {
        // LeadPoster and PostbackFetcher report any error status with the same message; postForm
        // reports its own text, and a refused connection reports status 0 with an empty message.
        assertEquals("failure 400 Failure in Connecting to Server", next(() -> new Thread(new LeadPoster(api,
            Await.BASE + "leads/o1?subid=user-net", main, record)).start()));
        assertEquals("failure 404 Failure in Connecting to Server", next(() -> new Thread(new PostbackFetcher(api,
            Await.BASE + "postbacks/unknown", main, record)).start()));
        assertEquals("failure 404 Post back fail", next(() -> api.postForm(Await.BASE + "postbacks/unknown/fire", record)));
        // nothing listens on port 9
        assertEquals("failure 0 ", next(() -> new Thread(new LeadPoster(api,
            "http://" + ApiClient.apiHost + ":9/adscend/v1/leads/o1", main, record)).start()));
    }
}
