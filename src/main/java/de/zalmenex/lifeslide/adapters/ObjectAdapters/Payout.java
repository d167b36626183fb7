/*
 * A read-only payout record. Nothing here maps the state number to a meaning, so callers compare
 * it with 0, 1 or 2 themselves.
 */
package de.zalmenex.lifeslide.adapters.ObjectAdapters;

import java.util.Date;

/**
 * A payout request: its state (0 pending, 1 processed, 2 canceled), amount, the e-mail it goes to
 * and its date.
 */
public class Payout {

    private int state;
    private int amount;
    private String email;
    /**
     * getDate returns this Date object itself, and Date is mutable, so a caller that changes it
     * changes this payout.
     */
    private Date date;

    public int getState() {
        return state;
    }

    public int getAmount() {
        return amount;
    }

    public String getEmail() {
        return email;
    }

    public Date getDate() {
        return date;
    }
}
