/*
 * Stand-in for MaterialDrawer's Drawer (com.mikepenz.materialdrawer, obfuscated here as c_2), built on the
 * framework's views: a slider laid over the activity's content from the left (a scrolling list of the header
 * and the item rows, on the builder's background colour), a dimmed scrim over the rest that closes it when
 * tapped, and a strip along the left edge that opens it when swiped. Tapping a row, or a(identifier),
 * selects the item (unless it is not selectable) and calls the item listener with the row's position (the
 * header is position 0) and the item. The toolbar's navigation button opens and closes the drawer; once the
 * toggle's drawer indicator is off (i().b()) it calls the navigation listener instead.
 * a() openDrawer, b() closeDrawer, o() opens it when closed and closes it when open, d() the list view
 * (getRecyclerView), a(item) addItem, a(int) setSelection(identifier), i() getActionBarDrawerToggle.
 */
package com.mikepenz.materialdrawer;

import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.mikepenz.materialdrawer.c.g_2;

import java.util.ArrayList;
import java.util.List;

public class c_2 {
    private final Activity activity;
    private final a_2 itemListener;
    private final c_3 navigationListener;
    private final boolean hasHeader;
    private final View scrim;
    private final ScrollView slider;
    private final LinearLayout list;
    private final View edge;
    private final List<g_2> items = new ArrayList<>();
    private final DrawerToggle toggle = new DrawerToggle();
    private g_2 selected;

    c_2(d_2 builder) {
        activity = builder.activity;
        itemListener = builder.itemListener;
        navigationListener = builder.navigationListener;
        float density = activity.getResources().getDisplayMetrics().density;
        FrameLayout layer = new FrameLayout(activity);
        scrim = new View(activity);
        scrim.setBackgroundColor(0x99000000);
        scrim.setVisibility(View.GONE);
        scrim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                b();
            }
        });
        layer.addView(scrim, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        hasHeader = builder.header != null;
        if (hasHeader) {
            list.addView(builder.header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        slider = new ScrollView(activity);
        slider.addView(list);
        slider.setBackgroundColor(builder.sliderColor);
        slider.setClickable(true);
        slider.setVisibility(View.GONE);
        int width = Math.min(activity.getResources().getDisplayMetrics().widthPixels - (int) (56 * density), (int) (320 * density));
        layer.addView(slider, new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
        edge = new View(activity);
        edge.setOnTouchListener(new View.OnTouchListener() {
            private float downX;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    downX = event.getRawX();
                } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getRawX() - downX > v.getWidth()) {
                    a();
                }
                return true;
            }
        });
        layer.addView(edge, new FrameLayout.LayoutParams((int) (16 * density), ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (builder.toolbar != null) {
            builder.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (toggle.indicator || navigationListener == null) {
                        o();
                    } else {
                        navigationListener.a();
                    }
                }
            });
        }
    }

    /** openDrawer() */
    public void a() {
        scrim.setVisibility(View.VISIBLE);
        slider.setVisibility(View.VISIBLE);
        edge.setVisibility(View.GONE);
    }

    /** closeDrawer() */
    public void b() {
        scrim.setVisibility(View.GONE);
        slider.setVisibility(View.GONE);
        edge.setVisibility(View.VISIBLE);
    }

    /** Opens the drawer when it is closed, closes it when it is open. */
    public void o() {
        if (slider.getVisibility() == View.VISIBLE) {
            b();
        } else {
            a();
        }
    }

    /** getRecyclerView(): the scrolling list of the header and the items. */
    public View d() {
        return slider;
    }

    /** addItem(item) */
    public void a(final g_2 item) {
        items.add(item);
        View row = item.getView(activity);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(item);
            }
        });
        list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** setSelection(identifier): selects the item with that identifier, as a tap on it does; none, nothing. */
    public void a(int identifier) {
        for (g_2 item : items) {
            if (item.c() == identifier) {
                select(item);
                return;
            }
        }
    }

    /** getActionBarDrawerToggle() */
    public DrawerToggle i() {
        return toggle;
    }

    private void select(g_2 item) {
        if (item.isSelectable()) {
            if (selected != null) {
                selected.setSelected(false);
            }
            selected = item;
            item.setSelected(true);
        }
        if (itemListener != null) {
            itemListener.a(items.indexOf(item) + (hasHeader ? 1 : 0), item);
        }
    }

    /** OnDrawerItemClickListener: a(position, item) is onItemClick; the return value is not used here. */
    public interface a_2 {
        boolean a(int position, com.mikepenz.materialdrawer.c.a.a_2 drawerItem);
    }

    /** OnDrawerNavigationListener: a() is called when the toolbar's navigation button is tapped. */
    public interface c_3 {
        void a();
    }

    /** The ActionBarDrawerToggle that getActionBarDrawerToggle() returns; b() is setDrawerIndicatorEnabled(false). */
    public static class DrawerToggle {
        boolean indicator = true;

        DrawerToggle() {
        }

        public void b() {
            indicator = false;
        }
    }
}
