/*
 * Stand-in for MaterialDrawer's DrawerBuilder (com.mikepenz.materialdrawer, obfuscated here as d_2):
 * a(Activity) withActivity, a(Toolbar) withToolbar, a(View) withHeader, a(int) withSliderBackgroundColor,
 * a(c_2.a_2) withOnDrawerItemClickListener, a(c_2.c_3) withOnDrawerNavigationListener, h() build().
 * b(), a() and c() are options whose argument the obfuscation removed; they change nothing here.
 */
package com.mikepenz.materialdrawer;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.Toolbar;

public class d_2 {
    Activity activity;
    Toolbar toolbar;
    View header;
    int sliderColor = Color.WHITE;
    c_2.a_2 itemListener;
    c_2.c_3 navigationListener;

    public d_2 a(Activity activity) {
        this.activity = activity;
        return this;
    }

    /** The support Toolbar is a framework Toolbar. */
    public d_2 a(Toolbar toolbar) {
        this.toolbar = toolbar;
        return this;
    }

    public d_2 b() {
        return this;
    }

    public d_2 a() {
        return this;
    }

    public d_2 a(View header) {
        this.header = header;
        return this;
    }

    public d_2 c() {
        return this;
    }

    public d_2 a(int color) {
        sliderColor = color;
        return this;
    }

    public d_2 a(c_2.a_2 listener) {
        itemListener = listener;
        return this;
    }

    public d_2 a(c_2.c_3 listener) {
        navigationListener = listener;
        return this;
    }

    public c_2 h() {
        return new c_2(this);
    }
}
