/*
 * Stand-in for MaterialDrawer's PrimaryDrawerItem (com.mikepenz.materialdrawer.model.PrimaryDrawerItem): a
 * drawer row with an icon and a name, in its own colours when selected. getName()'s mTextRes is the name's
 * string resource.
 */
package com.mikepenz.materialdrawer.model;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

public class PrimaryDrawerItem implements IDrawerItem {
    private long identifier = -1;
    private StringHolder name;
    private int icon;
    private boolean iconTinted;
    private boolean selectable = true;
    /**
     * Fixed defaults here; MaterialDrawer takes colours that are not set from the drawer's theme.
     */
    private int iconColor = Color.BLACK;
    private int selectedIconColor = Color.BLACK;
    private int selectedColor = Color.TRANSPARENT;
    private int textColor = Color.BLACK;
    private int selectedTextColor = Color.BLACK;
    private View row;
    private ImageView iconView;
    private TextView nameView;

    public PrimaryDrawerItem withIdentifier(long identifier) {
        this.identifier = identifier;
        return this;
    }

    public PrimaryDrawerItem withName(int nameRes) {
        name = new StringHolder(nameRes);
        return this;
    }

    public PrimaryDrawerItem withIcon(int iconRes) {
        icon = iconRes;
        return this;
    }

    public PrimaryDrawerItem withIconColor(int color) {
        iconColor = color;
        return this;
    }

    public PrimaryDrawerItem withIconTintingEnabled(boolean iconTintingEnabled) {
        iconTinted = iconTintingEnabled;
        return this;
    }

    public PrimaryDrawerItem withSelectedIconColor(int color) {
        selectedIconColor = color;
        return this;
    }

    public PrimaryDrawerItem withSelectedColor(int color) {
        selectedColor = color;
        return this;
    }

    public PrimaryDrawerItem withTextColor(int color) {
        textColor = color;
        return this;
    }

    public PrimaryDrawerItem withSelectedTextColor(int color) {
        selectedTextColor = color;
        return this;
    }

    public PrimaryDrawerItem withSelectable(boolean selectable) {
        this.selectable = selectable;
        return this;
    }

    public StringHolder getName() {
        return name;
    }

    @Override
    public long getIdentifier() {
        return identifier;
    }

    public boolean isSelectable() {
        return selectable;
    }

    /** The item's row in the drawer, made once. */
    public View getView(Context context) {
        if (row == null) {
            float density = context.getResources().getDisplayMetrics().density;
            LinearLayout layout = new LinearLayout(context);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            layout.setMinimumHeight((int) (48 * density));
            layout.setPadding((int) (16 * density), 0, (int) (16 * density), 0);
            iconView = new ImageView(context);
            if (icon != 0) {
                iconView.setImageResource(icon);
            }
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams((int) (24 * density), (int) (24 * density));
            iconParams.setMarginEnd((int) (32 * density));
            layout.addView(iconView, iconParams);
            nameView = new TextView(context);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            if (name != null) {
                nameView.setText(name.mTextRes);
            }
            layout.addView(nameView);
            row = layout;
            setSelected(false);
        }
        return row;
    }

    public void setSelected(boolean selected) {
        if (row == null) {
            return;
        }
        row.setBackgroundColor(selected ? selectedColor : Color.TRANSPARENT);
        nameView.setTextColor(selected ? selectedTextColor : textColor);
        iconView.setImageTintList(iconTinted ? ColorStateList.valueOf(selected ? selectedIconColor : iconColor) : null);
    }

    /** MaterialDrawer's StringHolder: mTextRes is the text's string resource. */
    public static class StringHolder {
        public final int mTextRes;

        StringHolder(int textRes) {
            mTextRes = textRes;
        }
    }
}
