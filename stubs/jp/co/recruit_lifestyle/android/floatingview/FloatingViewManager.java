/*
 * Stand-in for FloatingView's FloatingViewManager (jp.co.recruit_lifestyle.android.floatingview
 * .FloatingViewManager). The app adds the floating views itself (LockService inlines addViewToWindow) into
 * the fields: mTargetFloatingView the first floating view, mDisplayMode the display mode (1 show always,
 * 2 hide always), mFloatingViewList the floating views. As the floating views' touch listener it shows the
 * trash while one is dragged, and a view dropped on the trash takes the floating views off the screen.
 */
package jp.co.recruit_lifestyle.android.floatingview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

public class FloatingViewManager implements View.OnTouchListener {
    public final Context mContext;
    public final WindowManager mWindowManager;
    public FloatingView mTargetFloatingView;
    public final FullscreenObserverView mFullscreenObserverView;
    public final TrashView mTrashView;
    public int mDisplayMode = 1;
    public final List<FloatingView> mFloatingViewList = new ArrayList<>();

    /**
     * The listener is dropped here, while the library keeps it and calls its onFinishFloatingView
     * once the last floating view has been removed.
     */
    public FloatingViewManager(Context context, FloatingViewListener listener) {
        mContext = context;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mFullscreenObserverView = new FullscreenObserverView(context);
        mTrashView = new TrashView(context);
    }

    public void removeAllViewToWindow() {
        for (FloatingView view : mFloatingViewList) {
            remove(view);
        }
        mFloatingViewList.clear();
        mTargetFloatingView = null;
        remove(mFullscreenObserverView);
        remove(mTrashView);
    }

    private void remove(View view) {
        // A view added to the window manager has its root as parent.
        if (view.getParent() != null) {
            mWindowManager.removeViewImmediate(view);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        FloatingView view = (FloatingView) v;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE && view.dragging) {
            mTrashView.follow(view);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            boolean dropped = action == MotionEvent.ACTION_UP && view.dragging && mTrashView.isOver(view);
            mTrashView.dismiss();
            if (dropped) {
                removeAllViewToWindow();
            }
        }
        return false;
    }

    /** The floating view's options; shape 1 is a circle. */
    public static class Options {
        public float shape = 1f;
        public int overMargin;
        public int floatingViewX;
        public int floatingViewY;
        public int floatingViewWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        public int floatingViewHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        public int moveDirection;
        public boolean usePhysics = true;
        public boolean animateInitialMove = true;
    }
}
