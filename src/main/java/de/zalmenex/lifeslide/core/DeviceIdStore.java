/*
 * A plain static field shared across the process, with no synchronization, that any class can read
 * or overwrite.
 */
package de.zalmenex.lifeslide.core;

/**
 * The device's unique id that requests send as "unique", once ApiBootstrap has read it; null
 * before.
 */
public final class DeviceIdStore {

    public static String uniqueId;

    private DeviceIdStore() {
    }
}
