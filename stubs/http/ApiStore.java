/*
 * Stand-in for the REST client library's storage (package http): the SQLite database "RESTfulAPICache" holds the
 * last reply to each GET URL and the cookies the server set. The cookies are kept for the whole app, whatever host
 * set them, and go with every request of every client; deleting the database (log-out) drops them.
 */
package http;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

final class ApiStore extends SQLiteOpenHelper implements CookieJar {

    /** One connection at a time, opened and closed for each use, so that deleting the database needs no care. */
    private static final Object LOCK = new Object();

    ApiStore(Context context) {
        super(context, "RESTfulAPICache", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE responses (url TEXT PRIMARY KEY, status INTEGER, body TEXT)");
        db.execSQL("CREATE TABLE cookies (name TEXT PRIMARY KEY, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    ApiResponse load(String url) {
        synchronized (LOCK) {
            try (Cursor cursor = getWritableDatabase().rawQuery("SELECT status, body FROM responses WHERE url = ?", new String[]{url})) {
                return cursor.moveToFirst() ? new ApiResponse(cursor.getInt(0), cursor.getString(1)) : null;
            } finally {
                close();
            }
        }
    }

    void save(String url, ApiResponse response) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("status", response.statusCode);
        values.put("body", response.body);
        synchronized (LOCK) {
            try {
                getWritableDatabase().insertWithOnConflict("responses", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            } finally {
                close();
            }
        }
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        synchronized (LOCK) {
            try {
                SQLiteDatabase db = getWritableDatabase();
                for (Cookie cookie : cookies) {
                    if (cookie.expiresAt() < System.currentTimeMillis()) {
                        db.delete("cookies", "name = ?", new String[]{cookie.name()});
                    } else {
                        ContentValues values = new ContentValues();
                        values.put("name", cookie.name());
                        values.put("value", cookie.value());
                        db.insertWithOnConflict("cookies", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    }
                }
            } finally {
                close();
            }
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>();
        synchronized (LOCK) {
            try (Cursor cursor = getWritableDatabase().rawQuery("SELECT name, value FROM cookies", null)) {
                while (cursor.moveToNext()) {
                    cookies.add(new Cookie.Builder().name(cursor.getString(0)).value(cursor.getString(1)).hostOnlyDomain(url.host()).build());
                }
            } finally {
                close();
            }
        }
        return cookies;
    }
}
