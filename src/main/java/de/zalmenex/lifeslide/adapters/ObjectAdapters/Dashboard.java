/*
 * A read-only notice with no constructor arguments or setters, so its fields can only be filled by
 * code that writes fields directly. A field left unset reads as null, or as false for the update
 * flag.
 */
package de.zalmenex.lifeslide.adapters.ObjectAdapters;

/**
 * A notice of the dashboard: title, short description, description and timestamp as HTML text.
 * The update flag marks a notice about a new app version.
 */
public class Dashboard {

    private String title;
    private String sdescription;
    private String description;
    private String timestamp;
    private boolean update;

    public String getTitle() {
        return title;
    }

    public String getSdescription() {
        return sdescription;
    }

    public String getDescription() {
        return description;
    }

    public String getTimestamp() {
        return timestamp;
    }

    /**
     * Returns the update field, which is false when it was never set.
     */
    public boolean canUpdate() {
        return update;
    }
}
