/*
 * An immutable row for the permission screen: all three values are set in the constructor and only
 * read back, so one object can be bound to a row again and again.
 */
package de.zalmenex.lifeslide.adapters.ObjectAdapters;

/**
 * A row of the permission screen: title, description and the manifest permission it stands for.
 */
public class Permission {

    private String title;
    private String description;
    /**
     * A manifest permission name, for example android.permission.ACCESS_FINE_LOCATION.
     */
    private String permission;

    public Permission(String title, String description, String permission) {
        this.title = title;
        this.description = description;
        this.permission = permission;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPermission() {
        return permission;
    }
}
