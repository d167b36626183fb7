/*
 * A read-only ranking row that serves both rankings. Callers check type to know whether total
 * counts referrals or payments.
 */
package de.zalmenex.lifeslide.adapters.ObjectAdapters;

/**
 * A ranking row: the user name, its total and the type (0 referrals, otherwise payments).
 */
public class Rank {

    private int type;
    private String username;
    private int total;

    public int getType() {
        return type;
    }

    public String getUsername() {
        return username;
    }

    public int getTotal() {
        return total;
    }
}
