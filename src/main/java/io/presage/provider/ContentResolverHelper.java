/*
 * Thin wrapper that passes each call straight to the ContentResolver it was given, so one resolver
 * serves every provider URI.
 */
package io.presage.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * The calls PresageSyncUtils makes on the SDK's providers, this app's and the other apps', through one resolver.
 */
public final class ContentResolverHelper {
    private final ContentResolver resolver;

    public ContentResolverHelper(ContentResolver resolver) {
        this.resolver = resolver;
    }

    /** Null when the provider cannot be reached. */
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs) {
        // The sort order is always null, so PresageProvider.query falls back to rowid order,
        // oldest row first.
        return resolver.query(uri, projection, selection, selectionArgs, null);
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // PresageProvider.update ignores the selection and upserts by key, so this returns 1 on
        // success and 0 on failure.
        return resolver.update(uri, values, selection, selectionArgs);
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return resolver.delete(uri, selection, selectionArgs);
    }
}
