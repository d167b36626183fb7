/*
 * Stand-in for Glide (com.bumptech.glide) as the code calls it: Glide.with(context).load(url).into(imageView)
 * fetches the image over HTTP(S) on a worker thread, decodes it and sets it on the view on the main thread.
 * A view that is given a newer request before the image arrives keeps only the newer one, as recycled list
 * rows need. One class here stands for the library's request manager and request builder.
 */
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

public class Glide {
    /** The latest url asked for each view; touched on the main thread only. */
    private static final Map<ImageView, String> requests = new WeakHashMap<>();

    private String url;

    private Glide() {
    }

    public static Glide with(Context context) {
        return new Glide();
    }

    public Glide load(String url) {
        this.url = url;
        return this;
    }

    /**
     * Downloads afresh on every call, with no memory or disk cache and no resizing to the view,
     * and leaves the old image showing until the new one arrives, where Glide caches, downsamples
     * and clears the view first.
     */
    public void into(final ImageView view) {
        final String url = this.url;
        requests.put(view, url);
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try (InputStream in = connection.getInputStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    Log.w("Glide", "Load failed for " + url, e);
                }
                final Bitmap image = bitmap;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (image != null && url.equals(requests.get(view))) {
                            requests.remove(view);
                            view.setImageBitmap(image);
                        }
                    }
                });
            }
        }, "Glide").start();
    }
}
