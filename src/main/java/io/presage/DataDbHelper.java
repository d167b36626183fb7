/*
 * An SQLiteOpenHelper for a version-1 database file, whose single table is created once when the
 * file is first made.
 */
package io.presage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's own records on the device, a SQLite database; AppHelper keeps the ip-track events in its Ips_track
 * table.
 */
public final class DataDbHelper extends SQLiteOpenHelper {

    public DataDbHelper(Context context) {
        // Version 1 with no upgrade steps: raising it would call the empty onUpgrade and leave the
        // schema as it is.
        super(context, "presage_data.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table declares no key or constraints, so identical rows can be stored.
        db.execSQL("CREATE TABLE Ips_track (timestamp INTEGER, type TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public SQLiteDatabase getWritableDb() {
        // getWritableDatabase opens the file, or creates it and runs onCreate the first time. It
        // can block on disk work.
        return getWritableDatabase();
    }
}
