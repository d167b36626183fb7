/*
 * Stand-in for FloatingView's TrashView (jp.co.recruit_lifestyle.android.floatingview.TrashView): an
 * untouchable window along the bottom of the screen that shows a trash icon while a floating view is dragged,
 * and the action icon instead (at its base size) while the dragged view is over it. Fields: mParams its window
 * layout parameters, mTrashViewListener the manager that follows it, mIsEnabled whether it is enabled.
 */
package jp.co.recruit_lifestyle.android.floatingview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class TrashView extends FrameLayout {
    public final WindowManager.LayoutParams mParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            PixelFormat.TRANSLUCENT);
    public final ImageView mFixedTrashIconView;
    public final ImageView mActionTrashIconView;
    public int mActionTrashIconBaseWidth;
    public int mActionTrashIconBaseHeight;
    public FloatingViewManager mTrashViewListener;
    public boolean mIsEnabled = true;

    TrashView(Context context) {
        super(context);
        mParams.gravity = Gravity.BOTTOM;
        int margin = (int) (32 * context.getResources().getDisplayMetrics().density);
        setPadding(0, margin, 0, margin);
        mFixedTrashIconView = new ImageView(context);
        mActionTrashIconView = new ImageView(context);
        mActionTrashIconView.setVisibility(INVISIBLE);
        addView(mFixedTrashIconView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(mActionTrashIconView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setVisibility(GONE);
    }

    /** Shows the trash for a view being dragged, with the action icon while the view is over it. */
    void follow(View dragged) {
        if (!mIsEnabled) {
            return;
        }
        if (mActionTrashIconBaseWidth > 0 && mActionTrashIconBaseHeight > 0) {
            mActionTrashIconView.getLayoutParams().width = mActionTrashIconBaseWidth;
            mActionTrashIconView.getLayoutParams().height = mActionTrashIconBaseHeight;
        }
        boolean over = isOver(dragged);
        mFixedTrashIconView.setVisibility(over ? INVISIBLE : VISIBLE);
        mActionTrashIconView.setVisibility(over ? VISIBLE : INVISIBLE);
        // The trash shows at once on a drag move, while the library opens it with an animation
        // after a long-press delay from the touch down.
        setVisibility(VISIBLE);
    }

    /** Whether the dragged view overlaps the trash icon on the screen. */
    boolean isOver(View dragged) {
        if (getVisibility() != VISIBLE) {
            return false;
        }
        return bounds(dragged).intersect(bounds(mFixedTrashIconView));
    }

    private static Rect bounds(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    public void dismiss() {
        // The library's dismiss animates the trash away; here it is hidden at once.
        setVisibility(GONE);
    }
}
