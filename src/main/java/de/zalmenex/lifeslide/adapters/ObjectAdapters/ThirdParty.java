/*
 * A row of the offer hub that carries its own tap action. Whoever binds the row attaches the
 * returned listener without knowing what a tap does.
 */
package de.zalmenex.lifeslide.adapters.ObjectAdapters;

import android.view.View;

/**
 * A row of the offer hub: an icon resource, a title and the listener a tap runs. Header rows have
 * icon 0 and no listener.
 */
public class ThirdParty {

    private int icon;
    private String title;
    private View.OnClickListener mOnClickListener;

    public ThirdParty(int icon, String title, View.OnClickListener mOnClickListener) {
        this.icon = icon;
        this.title = title;
        this.mOnClickListener = mOnClickListener;
    }

    /**
     * This is 0 for a header row, so test it before loading it as a drawable resource.
     */
    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public View.OnClickListener getmOnClickListener() {
        return mOnClickListener;
    }
}
