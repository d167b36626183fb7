/*
 * A read-only user record, where unset fields read as 0 and null.
 */
package de.zalmenex.lifeslide.adapters.ObjectAdapters;

/**
 * A user: id and user name.
 */
public class User {

    private long id;
    private String username;

    public long getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }
}
