/*
 * Holds five integer counts. The constructor sets all five together, and each count can then be
 * read or replaced through its own getter and setter, with no checks or derived values.
 */
package de.zalmenex.lifeslide.adapters.ObjectAdapters;

public class Daily {

    private int unlocks;
    private int friends;
    private int reward;
    private int cunlocks;
    private int cfriends;

    /**
     * Stores each argument as given. Zero and negative values are accepted unchanged.
     */
    public Daily(int unlocks, int friends, int reward, int cunlocks, int cfriends) {
        this.unlocks = unlocks;
        this.friends = friends;
        this.reward = reward;
        this.cunlocks = cunlocks;
        this.cfriends = cfriends;
    }

    public int getUnlocks() {
        return unlocks;
    }

    public void setUnlocks(int unlocks) {
        this.unlocks = unlocks;
    }

    public int getFriends() {
        return friends;
    }

    public void setFriends(int friends) {
        this.friends = friends;
    }

    public int getReward() {
        return reward;
    }

    public void setReward(int reward) {
        this.reward = reward;
    }

    public int getCunlocks() {
        return cunlocks;
    }

    public void setCunlocks(int cunlocks) {
        this.cunlocks = cunlocks;
    }

    public int getCfriends() {
        return cfriends;
    }

    public void setCfriends(int cfriends) {
        this.cfriends = cfriends;
    }
}
