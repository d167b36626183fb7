/*
 * Represents one node of a referral tree. Each instance carries an id, a count, two double
 * amounts, a username and a list of child Referred instances, so the structure can nest to any
 * depth. All values are stored as given, and each one is read or replaced through its own getter
 * and setter.
 */
package de.zalmenex.lifeslide.adapters.ObjectAdapters;

import java.util.ArrayList;

public class Referred {

    /**
     * Not set by the constructor, so it starts false until setPadded is called.
     */
    private boolean padded;
    private long id;
    private int refs;
    private double amount;
    private double ramount;
    private String username;
    /**
     * Child entries of the same type. The constructor stores the caller's list reference as given,
     * which may be null.
     */
    private ArrayList<Referred> ureferrals;

    public Referred(long id, int refs, double amount, double ramount, String username, ArrayList<Referred> ureferrals) {
        this.id = id;
        this.refs = refs;
        this.amount = amount;
        this.ramount = ramount;
        this.username = username;
        this.ureferrals = ureferrals;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getUsername() {
        // A null username reads back as a single space, so callers showing the text never receive
        // null.
        if (username != null)
            return username;
        return " ";
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public boolean isPadded() {
        return padded;
    }

    public void setPadded(boolean padded) {
        this.padded = padded;
    }

    public ArrayList<Referred> getUreferrals() {
        return ureferrals;
    }

    public void setUreferrals(ArrayList<Referred> ureferrals) {
        this.ureferrals = ureferrals;
    }

    public double getRamount() {
        return ramount;
    }

    public void setRamount(double ramount) {
        this.ramount = ramount;
    }

    public int getRefs() {
        return refs;
    }

    public void setRefs(int refs) {
        this.refs = refs;
    }
}
