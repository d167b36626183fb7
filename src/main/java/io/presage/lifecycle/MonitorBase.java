package io.presage.lifecycle;

/**
 * Holds the listener for subclasses. listener may be null, and subclass calls check it first.
 */
public abstract class MonitorBase {
    protected MonitorListener listener;

    public MonitorBase(MonitorListener listener) {
        this.listener = listener;
    }

    public abstract void start();
}
