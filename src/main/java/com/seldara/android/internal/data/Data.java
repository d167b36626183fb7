/*
 * One Moshi is built once with FileAdapter, so every adapter taken from getMoshi, such as
 * CachedAd's, reads and writes File fields as plain path strings.
 */
package com.seldara.android.internal.data;

import com.squareup.moshi.FromJson;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.ToJson;

import java.io.File;

/**
 * The SDK's data: its JSON reader and writer, and the listener of an ad's state.
 */
public final class Data {
    private static final Moshi moshi = new Moshi.Builder().add(new FileAdapter()).build();

    private Data() {
    }

    public static Moshi getMoshi() {
        return moshi;
    }

    public interface Listener {
        void onStateChanged(int oldState, int newState);
    }

    /**
     * A cached file is stored as its path.
     */
    static final class FileAdapter {
        @ToJson
        String toJson(File file) {
            return file.getPath();
        }

        @FromJson
        File fromJson(String path) {
            // An empty string gives a File with the empty path, which CachedAd treats as a missing
            // file.
            return new File(path);
        }
    }
}
