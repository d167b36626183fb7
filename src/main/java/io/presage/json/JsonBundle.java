/*
 * Wraps a JSONObject so that a lookup never throws for a missing key: an absent key and a JSON
 * null both come back as null, and getString turns any other value into its text.
 */
package io.presage.json;

import org.json.JSONObject;

/**
 * The parameters of a task as the server sent them, a JSON object; a key that is absent or null gives null.
 */
public final class JsonBundle {
    private final JSONObject json;

    public JsonBundle(JSONObject json) {
        this.json = json;
    }

    public Object get(String key) {
        return json.isNull(key) ? null : json.opt(key);
    }

    public String getString(String key) {
        Object value = get(key);
        // A non-string value goes through toString, so a stored number 5 gives "5".
        return value == null ? null : value.toString();
    }
}
