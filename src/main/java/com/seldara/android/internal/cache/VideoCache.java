/*
 * Downloads an ad's video and up to two auxiliary assets into a video-cache directory, then
 * records the result in SharedPreferences so it survives restarts. cacheAd fetches each file
 * through the API client and skips files already on disk. On success it rotates two slots: the new
 * ad becomes current, the old current becomes previous, and the ad that was previous before has
 * its files deleted unless the new ad still uses them. A timestamp written with each success
 * drives isCacheFresh, and getCachedAd lazily restores both slots from preferences.
 */
package com.seldara.android.internal.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.seldara.android.internal.AdLogger;
import com.seldara.android.internal.AdUtils;
import com.seldara.android.internal.data.CachedAd;
import com.seldara.android.internal.data.Campaign;
import com.seldara.android.internal.network.AdApiClient;

import retrofit2.Response;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;
import okio.ByteString;

@WorkerThread
public final class VideoCache {
    /**
     * Thirty minutes, or 1,800,000 ms, counted from the last successful cacheAd.
     */
    private static final long cacheDurationMillis = TimeUnit.MINUTES.toMillis(30L);

    private final AdApiClient api;
    private final Context context;
    /**
     * Keys are derived from prefsName: for "ads" they are "ads_video", "ads_video_old" and
     * "ads_timestamp", all stored in the preferences file of that same name.
     */
    private final String prefsName;
    private final String timestampKey;
    private final String videoKey;
    private final String oldVideoKey;

    /**
     * In-memory copies of the two slots, null until getCachedAd loads them or cacheAd fills them.
     * cacheAd only rotates and deletes what is held here.
     */
    private CachedAd currentAd;
    private CachedAd previousAd;

    public VideoCache(@NonNull Context context, @NonNull AdApiClient api, @NonNull String prefsName) {
        // The application context is kept so this long-lived cache does not hold an Activity.
        this.context = context.getApplicationContext();
        this.api = api;
        this.prefsName = prefsName;
        this.videoKey = prefsName + "_video";
        this.oldVideoKey = prefsName + "_video_old";
        this.timestampKey = prefsName + "_timestamp";
    }

    // Downloads the url into the file unless it is already cached; true if the file is available
    private boolean downloadToFile(String url, File file) {
        // An existing file is treated as complete and reused without a request.
        if (!file.exists()) {
            Response<ResponseBody> response = null;
            try {
                // An IOException leaves response null, which is reported below as a fetch failure.
                response = api.getApiService().downloadFile(url).execute();
            } catch (IOException ignored) {
            }

            if (response != null && response.isSuccessful()) {
                ResponseBody body = response.body();
                okio.BufferedSource source = body.source();
                try {
                    AdUtils.writeToFile(source, file);
                } catch (IOException e) {
                    AdLogger.log("Could not cache videoAd", e);
                    return false;
                } finally {
                    // The source is closed whether or not the write succeeded.
                    AdUtils.closeQuietly(source);
                }

            } else {
                AdLogger.log("Could not fetch ".concat(String.valueOf(url)));
                return false;
            }
        }

        return true;
    }

    @NonNull
    private static String buildCacheFileName(@NonNull String url) {
        String fileName = URLUtil.guessFileName(url, null, null);
        // Prefixing the URL-safe Base64 of the url's SHA-256 keeps urls with the same guessed file
        // name from colliding, and the name short however long the url. The flags keep the result
        // on one line with no '+', '/' or '='. The 32-byte hash becomes 43 characters.
        return Base64.encodeToString(ByteString.encodeUtf8(url).sha256().toByteArray(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP) + '_' + fileName;
    }

    @NonNull
    private SharedPreferences getPreferences() {
        // Checked on every preference access, so callers of the methods below must be on a worker
        // thread.
        AdUtils.checkNotMainThread();
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    @Nullable
    public final CachedAd cacheAd(@NonNull Campaign ad) {
        File videoFile, auxFile, aux2File;
        boolean success;
        CachedAd cachedAd;

        videoFile = new File(AdUtils.getDirectory(context, "video-cache"), buildCacheFileName(ad.videoUrl));
        // The downloads are chained: a failed video download skips the aux files. Any failure
        // leaves cachedAd null, so the slots and the timestamp stay untouched.
        success = downloadToFile(ad.videoUrl, videoFile);

        if (success) {

            if (ad.hasAuxUrl()) {
                auxFile = new File(AdUtils.getDirectory(context, "video-cache"), buildCacheFileName(ad.auxUrl));
                success = downloadToFile(ad.auxUrl, auxFile);
            } else {
                auxFile = new File("");
            }

            if (success) {

                if (ad.hasAux2Url()) {
                    aux2File = new File(AdUtils.getDirectory(context, "video-cache"), buildCacheFileName(ad.aux2Url));
                    success = downloadToFile(ad.aux2Url, aux2File);
                } else {
                    aux2File = new File("");
                }

                if (success) {
                    cachedAd = new CachedAd(ad, videoFile, auxFile, aux2File);
                } else {
                    cachedAd = null;
                }
            } else {
                cachedAd = null;
            }
        } else {
            cachedAd = null;
        }

        if (cachedAd != null) {
            SharedPreferences preferences = getPreferences();
            cachedAd.saveTo(preferences, videoKey);
            // Rotation example: with A previous and B current, caching C deletes A's files unless
            // C shares them and clears the old key, then makes B previous and C current.
            if (previousAd != null) {
                if (!previousAd.usesSameFilesAs(cachedAd)) {
                    previousAd.deleteFiles();
                }
                getPreferences().edit().remove(oldVideoKey).apply();
            }

            previousAd = currentAd;
            // Saved under oldVideoKey so getCachedAd can restore it after a restart, and a later
            // cacheAd can then delete its files.
            if (previousAd != null) previousAd.saveTo(getPreferences(), oldVideoKey);
            currentAd = cachedAd;
            preferences.edit()
                    .putLong(timestampKey, System.currentTimeMillis())
                    .apply();
        }

        return cachedAd;
    }

    public final boolean isCacheFresh() {
        SharedPreferences preferences = getPreferences();
        // A missing timestamp reads as 0, long past, so the cache counts as stale. An ad cached at
        // time T stays fresh until just before T + 1,800,000 ms.
        long cachedAtTimestamp = preferences.getLong(timestampKey, 0);
        return cachedAtTimestamp + cacheDurationMillis > System.currentTimeMillis();
    }

    @Nullable
    public final CachedAd getCachedAd() {
        // Each slot loads from preferences only while its in-memory copy is null, so the first
        // call after a restart restores both. The previous slot is restored so that the next
        // cacheAd can delete its files.
        if (currentAd == null) currentAd = CachedAd.loadFrom(getPreferences(), videoKey);
        if (previousAd == null) previousAd = CachedAd.loadFrom(getPreferences(), oldVideoKey);
        return currentAd;
    }
}
