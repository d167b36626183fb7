/*
 * Keeps the SDK's shared settings in one SQLite database per provider authority and serves them
 * through the content provider calls. attachInfo records the authority and package before onCreate
 * builds the open helper; the helper's own onCreate makes one table per ProviderTable value and
 * seeds it. A URI's last path segment names the table in lower case, and table() maps it back to
 * the enum. Writes are upserts, so update and insert both add or replace a row, and readers take
 * the last row by rowid as the current value.
 */
package io.presage.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.Locale;

/**
 * The SDK's content provider: the tables of its app that the other apps carrying the SDK read and write
 * (PresageSyncUtils). Each table is a SQLite table of this provider's database; the key/value tables hold rows
 * {k, v}, and the last row of a table is its current value. The database starts with the SDK's build and version
 * and the app's key from its manifest ("presage_key").
 */
public final class PresageProvider extends ContentProvider {
    /**
     * The shared column list of the key/value tables: k is the primary key, and v has no declared
     * type, so SQLite stores any value type in it.
     */
    private static final String KEY_VALUE = "k TEXT PRIMARY KEY, v";

    /**
     * Each constant's name is its SQL table name, and its columns string goes verbatim into CREATE
     * TABLE.
     */
    public enum ProviderTable {
        SDK_BUILD("sdkbuild INTEGER"),
        SDK_VERSION("sdkversion TEXT"),
        /**
         * One row per package, keyed by package, holding its key and the time of the write in
         * milliseconds.
         */
        API_KEYS("package TEXT PRIMARY KEY, apikey TEXT, update_time INTEGER"),
        API_KEY(KEY_VALUE),
        DATA_OPTIN(KEY_VALUE),
        AAID(KEY_VALUE),
        ADS_TIMEOUT(KEY_VALUE),
        PROFIG(KEY_VALUE),
        LAUNCH_OPTIN(KEY_VALUE),
        ADS_OPTIN(KEY_VALUE),
        CACHE(KEY_VALUE);

        final String columns;

        ProviderTable(String columns) {
            this.columns = columns;
        }
    }

    private String authority;
    private String packageName;
    private SQLiteOpenHelper database;

    /** The address of a table of the provider with this authority; null without an authority. */
    public static Uri getUri(ProviderTable table, String authority) {
        // Builds the content scheme, the authority, then the table name in lower case, so AAID
        // becomes the path segment aaid.
        if (authority == null) {
            return null;
        }
        // Locale.ROOT keeps the lower-casing independent of the device language; table()
        // upper-cases with the same locale to map the segment back.
        return Uri.parse("content://" + authority + "/" + table.name().toLowerCase(Locale.ROOT));
    }

    /** The authority of this app's provider, as its manifest declares it. */
    public static String getAuthority(Context context) {
        return context.getPackageName() + ".PresageProvider";
    }

    /** The app's key for the ad server: the "presage_key" meta-data of its manifest, or null. */
    public static String getPublisherId(Context context) {
        return manifestKey(context, context.getPackageName());
    }

    /** The key this app's provider works under (its API_KEY table): the manifest's, until a server profile gives one. */
    public static String getApiKey(Context context) {
        // Reads this app's own provider; moveToLast picks the newest row by rowid, which is the
        // current value, and an empty table gives null.
        Cursor cursor = context.getContentResolver().query(getUri(ProviderTable.API_KEY, getAuthority(context)),
                null, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToLast() ? cursor.getString(cursor.getColumnIndex("v")) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Reads the presage_key meta-data of any package. A missing package, a null metaData bundle or
     * a missing key all end in null, the first two through the catch.
     */
    private static String manifestKey(Context context, String packageName) {
        try {
            Object key = context.getPackageManager()
                    .getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData.get("presage_key");
            // Meta-data values may arrive as numbers, so they are turned into text here.
            return key == null ? null : key.toString();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        // One database per authority, so that providers sharing a process keep their tables apart.
        authority = info.authority;
        packageName = info.packageName;
        // super.attachInfo goes on to call onCreate, so both fields are already set when the
        // database name and the seeded package are needed.
        super.attachInfo(context, info);
    }

    @Override
    public boolean onCreate() {
        // The file is named after the authority, such as app.PresageProvider.db, with schema
        // version 1; nothing is opened until the first read or write, and the onCreate below runs
        // only for a new file.
        database = new SQLiteOpenHelper(getContext(), authority + ".db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Every table is created up front, so a URI naming any ProviderTable constant
                // always finds an existing table.
                for (ProviderTable table : ProviderTable.values()) {
                    db.execSQL("CREATE TABLE " + table.name() + " (" + table.columns + ")");
                }
                // The build and version tables each get one row.
                ContentValues build = new ContentValues();
                build.put("sdkbuild", 212);
                db.insert(ProviderTable.SDK_BUILD.name(), null, build);
                ContentValues version = new ContentValues();
                version.put("sdkversion", "2.2.12-moat");
                db.insert(ProviderTable.SDK_VERSION.name(), null, version);
                // The manifest key seeds both API_KEYS, under this package, and API_KEY, under k =
                // apikey; if the key is null, null is stored.
                String key = manifestKey(getContext(), packageName);
                ContentValues keys = new ContentValues();
                keys.put("package", packageName);
                keys.put("apikey", key);
                keys.put("update_time", System.currentTimeMillis());
                db.insert(ProviderTable.API_KEYS.name(), null, keys);
                ContentValues apiKey = new ContentValues();
                apiKey.put("k", "apikey");
                apiKey.put("v", key);
                db.insert(ProviderTable.API_KEY.name(), null, apiKey);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /**
     * Upper-cases the URI's last segment and looks it up in the enum, so aaid resolves to AAID; a
     * segment that names no constant makes valueOf throw IllegalArgumentException.
     */
    private static String table(Uri uri) {
        return ProviderTable.valueOf(uri.getLastPathSegment().toUpperCase(Locale.ROOT)).name();
    }

    /** Rows in the order they were written, unless a sort order is given. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Grouping and having are null; the default order is rowid, which is the order in which
        // rows were inserted.
        return database.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null,
                sortOrder == null ? "rowid" : sortOrder);
    }

    /** Writes the row the values give; a row with the same key (k, or package in API_KEYS) is replaced. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The selection and its arguments are ignored, so the values alone pick the row. A
        // primary-key clash deletes the old row and inserts the new one instead of failing. Tables
        // without a primary key, such as SDK_BUILD, just gain another row.
        long row = database.getWritableDatabase().insertWithOnConflict(table(uri), null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
        // insertWithOnConflict returns -1 on failure, reported as 0 rows changed; any other result
        // counts as exactly 1.
        return row == -1 ? 0 : 1;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Insert reuses update's upsert and returns the table URI it was given, not a row URI.
        update(uri, values, null, null);
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Only delete applies the selection; a null selection removes every row of the table.
        return database.getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any table.
        return null;
    }
}
