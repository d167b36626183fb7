/*
 * Stand-in for FloatingView's TrashView (jp.co.recruit_lifestyle.android.floatingview, obfuscated here as
 * e.a.a.a.a.f_2): an untouchable window along the bottom of the screen that shows a trash icon while a
 * floating view is dragged, and the action icon instead (at its base size g x h) while the dragged view is
 * over it. Fields: a its window layout parameters, e_3 the fixed icon, f the action icon, m the manager that
 * follows it, n whether it is enabled; a() is dismiss().
 */
package e.a.a.a.a;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class f_2 extends FrameLayout {
    public final WindowManager.LayoutParams a = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            PixelFormat.TRANSLUCENT);
    public final ImageView e_3;
    public final ImageView f;
    public int g;
    public int h;
    public c_2 m;
    public boolean n = true;

    f_2(Context context) {
        super(context);
        a.gravity = Gravity.BOTTOM;
        int margin = (int) (32 * context.getResources().getDisplayMetrics().density);
        setPadding(0, margin, 0, margin);
        e_3 = new ImageView(context);
        f = new ImageView(context);
        f.setVisibility(INVISIBLE);
        addView(e_3, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(f, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setVisibility(GONE);
    }

    /** Shows the trash for a view being dragged, with the action icon while the view is over it. */
    void follow(View dragged) {
        if (!n) {
            return;
        }
        if (g > 0 && h > 0) {
            f.getLayoutParams().width = g;
            f.getLayoutParams().height = h;
        }
        boolean over = isOver(dragged);
        e_3.setVisibility(over ? INVISIBLE : VISIBLE);
        f.setVisibility(over ? VISIBLE : INVISIBLE);
        setVisibility(VISIBLE);
    }

    /** Whether the dragged view overlaps the trash icon on the screen. */
    boolean isOver(View dragged) {
        if (getVisibility() != VISIBLE) {
            return false;
        }
        return bounds(dragged).intersect(bounds(e_3));
    }

    private static Rect bounds(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    /** dismiss() */
    public void a() {
        setVisibility(GONE);
    }
}
