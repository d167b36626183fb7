/*
 * Carries a history list together with a countdown so both come in one object. getItems returns
 * the list itself, not a copy.
 */
package de.zalmenex.lifeslide.adapters.ObjectAdapters;

import java.util.ArrayList;

/**
 * The history entries, with the seconds left until the next daily income.
 */
public class TimedHistory {

    private ArrayList<History> items;
    private long time;

    public ArrayList<History> getItems() {
        return items;
    }

    public long getTime() {
        return time;
    }
}
