/*
 * Stand-in for MaterialDrawer's DrawerBuilder (com.mikepenz.materialdrawer.DrawerBuilder).
 * b(), a() and c() are options the code calls under these names and without an argument, so which options they
 * are is not known; they change nothing here.
 */
package com.mikepenz.materialdrawer;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.Toolbar;

public class DrawerBuilder {
    Activity activity;
    Toolbar toolbar;
    View header;
    int sliderColor = Color.WHITE;
    Drawer.OnDrawerItemClickListener itemListener;
    Drawer.OnDrawerNavigationListener navigationListener;

    public DrawerBuilder withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    /** The support Toolbar is a framework Toolbar. */
    public DrawerBuilder withToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
        return this;
    }

    public DrawerBuilder b() {
        return this;
    }

    public DrawerBuilder a() {
        return this;
    }

    public DrawerBuilder withHeader(View header) {
        this.header = header;
        return this;
    }

    public DrawerBuilder c() {
        return this;
    }

    public DrawerBuilder withSliderBackgroundColor(int color) {
        sliderColor = color;
        return this;
    }

    public DrawerBuilder withOnDrawerItemClickListener(Drawer.OnDrawerItemClickListener listener) {
        itemListener = listener;
        return this;
    }

    public DrawerBuilder withOnDrawerNavigationListener(Drawer.OnDrawerNavigationListener listener) {
        navigationListener = listener;
        return this;
    }

    /**
     * Without withActivity the Drawer constructor hits a NullPointerException; MaterialDrawer's
     * build throws a RuntimeException asking for an activity.
     */
    public Drawer build() {
        return new Drawer(this);
    }
}
