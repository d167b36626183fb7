/*
 * Keeps one history entry's metadata as raw JSON text, and getParsedMetadata turns it into a list
 * of strings with Gson each time it is called.
 */
package de.zalmenex.lifeslide.adapters.ObjectAdapters;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * A history entry: its id, its type and its metadata, a JSON array of strings kept as text.
 */
public class History {

    private long id;
    private int type;
    private String metadata;

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    /**
     * Parses the metadata text on every call, so a changed list is kept only through setMetadata.
     */
    public ArrayList<String> getParsedMetadata() {
        // The anonymous TypeToken subclass keeps ArrayList<String> as the type at run time, which
        // Gson needs to build string elements. Null metadata gives null, and text that is not JSON
        // throws.
        return new Gson().fromJson(metadata, new TypeToken<ArrayList<String>>() {}.getType());
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }
}
