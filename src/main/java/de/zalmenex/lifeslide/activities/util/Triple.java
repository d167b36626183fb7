package de.zalmenex.lifeslide.activities.util;

public final class Triple<L, R, S> {
    private final L key;
    public final R value;
    public final S extra;
    public Triple(L key,R value,S extra) {
        this.key = key;
        this.value = value;
        this.extra = extra;
    }

    @Override
    public final String toString() {
        // The cast throws ClassCastException unless the key is a String.
        return (String) key;
    }

    @Override
    public final int hashCode() {
        // Equality and hash use only the key; value and extra are ignored.
        return key.hashCode();
    }

    // Equal to another Triple with the same key or to a String matching the key
    @Override
    public final boolean equals(Object o) {
        // One-sided: a Triple can equal a String, but the String never equals the Triple.
        if(o instanceof String)
            return key.equals(o);
        if(!(o instanceof Triple))
            return false;
        Triple other = (Triple)o;
        return key.equals(other.key);
    }
}
