/*
 * The read-only state of the current game as received. bids holds the user's own bids as TheGame
 * entries and stays null when it was never filled.
 */
package de.zalmenex.lifeslide.adapters.ObjectAdapters;

import java.util.ArrayList;

/**
 * The current game: the price of a bid, the amount in play, the last winner's user name and
 * number, the seconds left and the user's bids.
 */
public class TheGameInfo {

    private int price;
    private int amount;
    private String username;
    private int number;
    private long date;
    private ArrayList<TheGame> bids;

    public int getPrice() {
        return price;
    }

    public int getAmount() {
        return amount;
    }

    public String getUsername() {
        return username;
    }

    public int getNumber() {
        return number;
    }

    public long getDate() {
        return date;
    }

    /**
     * Returns the list itself, not a copy, so a caller's changes show in this object.
     */
    public ArrayList<TheGame> getBids() {
        return bids;
    }
}
