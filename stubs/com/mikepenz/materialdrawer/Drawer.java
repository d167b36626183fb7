/*
 * Stand-in for MaterialDrawer's Drawer (com.mikepenz.materialdrawer.Drawer), built on the
 * framework's views: a slider laid over the activity's content from the left (a scrolling list of the header
 * and the item rows, on the builder's background colour), a dimmed scrim over the rest that closes it when
 * tapped, and a strip along the left edge that opens it when swiped. Tapping a row, or setSelection(identifier),
 * selects the item (unless it is not selectable) and calls the item listener with the row's position (the
 * header is position 0) and the item. The toolbar's navigation button opens and closes the drawer; once the
 * toggle's drawer indicator is off (getActionBarDrawerToggle().setDrawerIndicatorEnabled(false)) it calls
 * the navigation listener instead. o() (the name the code calls it by) opens the drawer when closed and closes
 * it when open.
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

import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;

import java.util.ArrayList;
import java.util.List;

public class Drawer {
    private final Activity activity;
    private final OnDrawerItemClickListener itemListener;
    private final OnDrawerNavigationListener navigationListener;
    private final boolean hasHeader;
    private final View scrim;
    private final ScrollView slider;
    private final LinearLayout list;
    private final View edge;
    private final List<PrimaryDrawerItem> items = new ArrayList<>();
    private final DrawerToggle toggle = new DrawerToggle();
    private PrimaryDrawerItem selected;

    Drawer(DrawerBuilder builder) {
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
                closeDrawer();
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
                    // Opens in one step once the finger passes the strip's width, with no drag or
                    // animation, unlike MaterialDrawer's DrawerLayout, which follows the finger.
                    openDrawer();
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
                        navigationListener.onNavigationClickListener();
                    }
                }
            });
        }
    }

    public void openDrawer() {
        scrim.setVisibility(View.VISIBLE);
        slider.setVisibility(View.VISIBLE);
        edge.setVisibility(View.GONE);
    }

    public void closeDrawer() {
        scrim.setVisibility(View.GONE);
        slider.setVisibility(View.GONE);
        edge.setVisibility(View.VISIBLE);
    }

    /** Opens the drawer when it is closed, closes it when it is open. */
    public void o() {
        if (slider.getVisibility() == View.VISIBLE) {
            closeDrawer();
        } else {
            openDrawer();
        }
    }

    /** The scrolling list of the header and the items. */
    public View getRecyclerView() {
        return slider;
    }

    public void addItem(final PrimaryDrawerItem item) {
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

    /** Selects the item with that identifier, as a tap on it does; none, nothing. */
    public void setSelection(int identifier) {
        for (PrimaryDrawerItem item : items) {
            if (item.getIdentifier() == identifier) {
                select(item);
                return;
            }
        }
    }

    public DrawerToggle getActionBarDrawerToggle() {
        return toggle;
    }

    private void select(PrimaryDrawerItem item) {
        if (item.isSelectable()) {
            if (selected != null) {
                selected.setSelected(false);
            }
            selected = item;
            item.setSelected(true);
        }
        // Nothing here closes the drawer after a tap, whatever the listener returns; in
        // MaterialDrawer a tap closes it unless the listener returns true.
        if (itemListener != null) {
            itemListener.onItemClick(items.indexOf(item) + (hasHeader ? 1 : 0), item);
        }
    }

    /** The return value is not used here. */
    public interface OnDrawerItemClickListener {
        boolean onItemClick(int position, com.mikepenz.materialdrawer.model.interfaces.IDrawerItem drawerItem);
    }

    /** Called when the toolbar's navigation button is tapped. */
    public interface OnDrawerNavigationListener {
        void onNavigationClickListener();
    }

    /** The ActionBarDrawerToggle that getActionBarDrawerToggle() returns. */
    public static class DrawerToggle {
        boolean indicator = true;

        DrawerToggle() {
        }

        public void setDrawerIndicatorEnabled(boolean enabled) {
            indicator = enabled;
        }
    }
}
