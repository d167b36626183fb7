/*
 * Immutable value that pairs a timestamp with a type string; both fields are final and set only in
 * the constructor.
 */
package io.presage.telemetry.payload;

/**
 * Something that happened and when: an ip-track record is the time a connection was made and its type.
 */
public final class TimedEvent {
    public final long timestamp;
    public final String type;

    public TimedEvent(long timestamp, String type) {
        this.timestamp = timestamp;
        this.type = type;
    }
}
