/*
 * Checks VideoCache against files served by a local server, always calling it on a worker thread.
 * The first test caches several campaigns in a row and checks four things: only the two newest ads
 * stay on disk, a failed download returns null, a fresh VideoCache over the same preference name
 * finds the newest ad, and the ad before it is stored under ads_video_old. The second test caches
 * a video whose URL carries a long query string.
 */
package com.seldara.android.internal.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.seldara.android.SeldaRa;
import com.seldara.android.internal.data.CachedAd;
import com.seldara.android.internal.data.Campaign;
import com.seldara.android.internal.network.AdApiClient;

import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoCacheTest {

    static Campaign campaign(long id, String video, String aux) {
        Campaign ad = new Campaign();
        ad.id = id;
        ad.videoUrl = SeldaRa.BASE_URL + video;
        // A null aux path leaves auxUrl null instead of pointing it at the bare base URL.
        ad.auxUrl = aux == null ? null : SeldaRa.BASE_URL + aux;
        return ad;
    }

    /** The cache is used off the main thread, as it must be. */
    private static <T> T onWorker(Callable<T> work) throws Exception {
        // Each call makes a new single-thread executor and waits up to 30 seconds for the result;
        // an exception from the work comes back wrapped in ExecutionException.
        return Executors.newSingleThreadExecutor().submit(work).get(30, TimeUnit.SECONDS);
    }

    @Test
    public void cacheAdDownloadsTheFilesAndKeepsTwoGenerations() throws Exception {
        LocalServer.start();
        Application app = RuntimeEnvironment.getApplication();
        AdApiClient api = new AdApiClient(app, SeldaRa.BASE_URL);
        VideoCache cache = new VideoCache(app, api, "ads");
        // Nothing has been cached yet, so the cache is not fresh.
        assertFalse(onWorker(cache::isCacheFresh));

        CachedAd first = onWorker(() -> cache.cacheAd(campaign(1, "media/one.mp4", "media/one.png")));
        // The served body is the request path repeated 100 times, so reading it back shows the
        // whole file was written.
        assertEquals("/media/one.mp4".repeat(100), new String(Files.readAllBytes(first.videoFile.toPath())));
        assertTrue(first.auxFile.isFile());
        assertTrue(onWorker(cache::isCacheFresh));
        CachedAd second = onWorker(() -> cache.cacheAd(campaign(2, "media/two.mp4", null)));
        // Without an aux URL, the returned auxFile has an empty path.
        assertEquals("", second.auxFile.getPath());
        CachedAd third = onWorker(() -> cache.cacheAd(campaign(3, "media/three.mp4", null)));
        // The fourth campaign's download fails and gives null, and the checks below show it left
        // the two kept ads alone.
        assertNull(onWorker(() -> cache.cacheAd(campaign(4, "missing.mp4", null))));

        // the ad two generations back loses its files
        assertFalse(first.videoFile.exists() || first.auxFile.exists());
        assertTrue(second.videoFile.exists() && third.videoFile.exists());
        // A new instance over the same preference file must find the newest ad, so the cache state
        // is persisted rather than held only in memory.
        VideoCache reloaded = new VideoCache(app, api, "ads");
        assertEquals(third.videoFile, onWorker(reloaded::getCachedAd).videoFile);
        SharedPreferences preferences = app.getSharedPreferences("ads", Context.MODE_PRIVATE);
        // The previous generation is saved under ads_video_old in those preferences.
        assertEquals(second.videoFile, CachedAd.loadFrom(preferences, "ads_video_old").videoFile);
    }

    @Test
    public void cacheAdKeepsAVideoWithALongSignedUrl() throws Exception {
        LocalServer.start();
        Application app = RuntimeEnvironment.getApplication();
        VideoCache cache = new VideoCache(app, new AdApiClient(app, SeldaRa.BASE_URL), "ads");
        // The query string adds 200 characters, yet the stored file still holds the body for the
        // path alone.
        CachedAd ad = onWorker(() -> cache.cacheAd(campaign(5, "media/long.mp4?sig=" + "0a".repeat(100), null)));
        assertEquals("/media/long.mp4".repeat(100), new String(Files.readAllBytes(ad.videoFile.toPath())));
    }
}
