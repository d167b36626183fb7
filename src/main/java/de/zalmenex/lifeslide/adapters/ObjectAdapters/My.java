/*
 * Bundles three integer balances, a list of monthly balances and a long time value. All are passed
 * to the constructor and each has a getter and setter, with no checks or derived values.
 */
package de.zalmenex.lifeslide.adapters.ObjectAdapters;

import java.util.ArrayList;

public class My {

    private int own;
    private int refs;
    private int available;
    private ArrayList<MonthBalance> months;
    private long time;

    public My(int own, int refs, int available, ArrayList<MonthBalance> months, long time) {
        this.own = own;
        this.refs = refs;
        this.available = available;
        // Keeps the caller's list reference, so later changes to that list are visible through
        // this object.
        this.months = months;
        this.time = time;
    }

    public int getOwn() {
        return own;
    }

    public void setOwn(int own) {
        this.own = own;
    }

    public int getRefs() {
        return refs;
    }

    public void setRefs(int refs) {
        this.refs = refs;
    }

    public ArrayList<MonthBalance> getMonths() {
        // Returns the stored list itself, so a caller can change it in place.
        return months;
    }

    public void setMonths(ArrayList<MonthBalance> months) {
        this.months = months;
    }

    public int getAvailable() {
        return available;
    }

    public void setAvailable(int available) {
        this.available = available;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }
}
