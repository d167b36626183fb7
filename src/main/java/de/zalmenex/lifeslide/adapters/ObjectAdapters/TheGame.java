/*
 * Pairs a number with a bids count and chooses a drawable resource from that count.
 */
package de.zalmenex.lifeslide.adapters.ObjectAdapters;

import de.zalmenex.lifeslide.R;

public class TheGame {
    private int number;
    private int bids;

    public TheGame(int number, int bids) {
        this.number = number;
        this.bids = bids;
    }

    public int getIcon() {
        // Only a count of exactly 1 gives the success icon; 0, 2 or any other value gives the
        // invalid one.
        if (bids == 1)
            return R.drawable.ic_the_game_success;
        return R.drawable.ic_the_game_invalid;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getBids() {
        return bids;
    }

    public void setBids(int bids) {
        this.bids = bids;
    }
}
