/*
 * The loader runs only on the first get, and every later get returns that result whatever key it
 * is given. The loaded flag means a null result is kept too and not computed again.
 */
package com.seldara.android.internal;

/**
 * Computes a value from a context once, on the first get, and keeps it.
 */
public final class ContextCache<V, K> {
    private final CacheLoader<V, K> loader;
    private V value;
    private boolean loaded;

    public ContextCache(CacheLoader<V, K> loader) {
        this.loader = loader;
    }

    public synchronized V get(K key) {
        if (!loaded) {
            value = loader.onCreate(key);
            loaded = true;
        }
        return value;
    }

    public interface CacheLoader<V, K> {
        V onCreate(K key);
    }
}
