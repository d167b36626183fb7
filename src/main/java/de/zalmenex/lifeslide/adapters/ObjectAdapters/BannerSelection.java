/*
 * Holds one banner option whose four values are fixed in the constructor and only read back, so
 * the same option can be listed and compared without changing.
 */
package de.zalmenex.lifeslide.adapters.ObjectAdapters;

/**
 * A banner size the user can pick when publishing an ad: a name, its width and height in dp and
 * the banner type sent to the server.
 */
public class BannerSelection {

    private String name;
    private int width;
    private int height;
    /**
     * This is the banner type code sent to the server. Width and height above are in dp, so size a
     * view with DisplayUtils.dpToPx.
     */
    private int type;

    public BannerSelection(String name, int width, int height, int type) {
        this.name = name;
        this.width = width;
        this.height = height;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getType() {
        return type;
    }
}
