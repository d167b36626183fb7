/*
 * Keys are held weakly, so an entry goes away once its argument is collected. Equal arguments
 * share one instance, and a creator that returns null is called again on the next get.
 */
package com.seldara.android.internal;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Makes the one instance for an argument (such as a context) on first use and hands it out
 * after that.
 */
public final class SingletonHolder<T, A> {
    private final Creator<T, A> creator;
    private final Map<A, T> instances = new WeakHashMap<>();

    public SingletonHolder(Creator<T, A> creator) {
        this.creator = creator;
    }

    public synchronized T get(A arg) {
        T instance = instances.get(arg);
        if (instance == null) {
            instance = creator.create(arg);
            instances.put(arg, instance);
        }
        return instance;
    }

    public interface Creator<T, A> {
        T create(A arg);
    }
}
