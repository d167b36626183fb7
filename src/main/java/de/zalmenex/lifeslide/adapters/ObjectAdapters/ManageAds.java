/*
 * One of the user's ads as the server sends it. The JSON key url lands in href through
 * SerializedName. Only the enabled state can be changed here, and it is written back as the
 * integer status.
 */
package de.zalmenex.lifeslide.adapters.ObjectAdapters;

import com.google.gson.annotations.SerializedName;

/**
 * An ad of the user: its name, link, banner type and size in dp, position and radius in km, status
 * (1 enabled, 0 disabled) and its clicks, views and maximum views.
 */
public class ManageAds {

    private long id;
    private String name;
    @SerializedName("url")
    private String href;
    private int type;
    private int width;
    private int height;
    /**
     * A value of 1 means enabled and 0 means disabled. isEnabled treats every other value as
     * disabled, so 2 reads as disabled.
     */
    private int status;
    private int clicks;
    private int views;
    private int max;
    /**
     * The radius in km around the point given by lat and lon.
     */
    private double radio;
    private double lat;
    private double lon;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getHref() {
        return href;
    }

    public int getType() {
        return type;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isEnabled() {
        return status == 1;
    }

    public void setEnabled(boolean enabled) {
        // Writes exactly 1 or 0, so a following isEnabled returns the value passed in.
        status = enabled ? 1 : 0;
    }

    public int getClicks() {
        return clicks;
    }

    public int getViews() {
        return views;
    }

    public int getMax() {
        return max;
    }

    public double getRadio() {
        return radio;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
