/*
 * Pairs a Campaign with the local files of its video and two extra files. It is stored as JSON
 * both in SharedPreferences and in parcels, through one Moshi adapter that writes each File as its
 * path. A string that can't be read comes back as null.
 */
package com.seldara.android.internal.data;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.squareup.moshi.JsonAdapter;

import java.io.File;
import java.io.IOException;

/**
 * A campaign whose files are on disk. A missing extra file is the empty path.
 */
public final class CachedAd implements Parcelable {
    private static final JsonAdapter<CachedAd> adapter = Data.getMoshi().adapter(CachedAd.class);

    public final Campaign campaign;
    public final File videoFile;
    public final File auxFile;
    public final File aux2File;

    public CachedAd(Campaign campaign, File videoFile, File auxFile, File aux2File) {
        this.campaign = campaign;
        this.videoFile = videoFile;
        this.auxFile = auxFile;
        this.aux2File = aux2File;
    }

    public boolean isPlayable() {
        return videoFile.isFile();
    }

    /**
     * True if the two ads share any file.
     */
    public boolean usesSameFilesAs(CachedAd other) {
        // An empty path marks a missing file and is skipped. So two ads that both lack an end card
        // (auxFile "") but have different videos give false.
        for (File file : new File[]{videoFile, auxFile, aux2File}) {
            if (!file.getPath().isEmpty() && (file.equals(other.videoFile) || file.equals(other.auxFile)
                || file.equals(other.aux2File))) {
                return true;
            }
        }
        return false;
    }

    public void deleteFiles() {
        // The delete results are ignored, so a file already gone doesn't stop the others from
        // being deleted.
        videoFile.delete();
        auxFile.delete();
        aux2File.delete();
    }

    public void saveTo(SharedPreferences preferences, String key) {
        preferences.edit().putString(key, adapter.toJson(this)).apply();
    }

    public static CachedAd loadFrom(SharedPreferences preferences, String key) {
        return fromJson(preferences.getString(key, null));
    }

    private static CachedAd fromJson(String json) {
        try {
            // A null string, such as a key that is not stored, gives null without parsing, and an
            // IOException while parsing gives null as well.
            return json == null ? null : adapter.fromJson(json);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel holds only the JSON string, which createFromParcel reads back through the
        // same adapter.
        dest.writeString(adapter.toJson(this));
    }

    public static final Creator<CachedAd> CREATOR = new Creator<CachedAd>() {
        @Override
        public CachedAd createFromParcel(Parcel source) {
            return fromJson(source.readString());
        }

        @Override
        public CachedAd[] newArray(int size) {
            return new CachedAd[size];
        }
    };
}
