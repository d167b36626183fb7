/*
 * Static helpers the SDK's classes share: posting work to the main thread, streaming a download
 * into a file, closing without throwing, finding a folder in the app's cache, and refusing
 * blocking calls on the main thread.
 */
package com.seldara.android.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public final class AdUtils {

    private AdUtils() {
    }

    public static void runOnMainThread(Runnable runnable) {
        // A new Handler on the main looper is made each call, and the runnable always runs later,
        // even when the caller is already on the main thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void writeToFile(BufferedSource source, File file) throws IOException {
        // try-with-resources closes the sink even when writeAll throws, and the file is
        // overwritten rather than appended to.
        try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
            sink.writeAll(source);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            // Only IOException is swallowed; a RuntimeException from close still reaches the
            // caller.
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * The SDK's folder of that name in the app's cache, made when missing.
     */
    public static File getDirectory(Context context, String name) {
        File directory = new File(context.getCacheDir(), name);
        directory.mkdirs();
        return directory;
    }

    public static void checkNotMainThread() {
        // A thread without a looper has a null myLooper, so it passes this check.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Must not be called on the main thread");
        }
    }
}
