/*
 * Stand-in for the design library's BaseTransientBottomBar, the base of Snackbar: a bar shown at the bottom of
 * the window's content for a while. The code reaches its callbacks through the field mCallbacks (the list of
 * BaseCallbacks, which the code creates and adds to itself); each hears onDismissed with the event.
 */
package android.support.design.widget;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

public abstract class BaseTransientBottomBar<B extends BaseTransientBottomBar<B>> {
    /**
     * Every bar stays up for this same time in milliseconds in this stub; the library's bar uses
     * the duration it was given.
     */
    private static final int DURATION = 2750;
    private static BaseTransientBottomBar<?> sShown;

    public List<BaseCallback<B>> mCallbacks;
    final ViewGroup mParent;
    final View mView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            dispatchDismiss(BaseCallback.DISMISS_EVENT_TIMEOUT);
        }
    };

    BaseTransientBottomBar(ViewGroup parent, View view) {
        mParent = parent;
        mView = view;
    }

    /** The window's content frame above the view, where the bar goes. */
    static ViewGroup findParent(View view) {
        ViewGroup parent = view instanceof ViewGroup ? (ViewGroup) view : null;
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v instanceof ViewGroup) {
                parent = (ViewGroup) v;
                if (v.getId() == android.R.id.content) {
                    break;
                }
            }
        }
        return parent;
    }

    void showBar() {
        if (sShown != null) {
            sShown.dispatchDismiss(BaseCallback.DISMISS_EVENT_CONSECUTIVE);
        }
        sShown = this;
        if (mParent instanceof FrameLayout) {
            // The bar is added with no slide animation and no swipe handling, so
            // DISMISS_EVENT_SWIPE is never sent here, unlike the library.
            mParent.addView(mView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.BOTTOM));
        } else {
            mParent.addView(mView);
        }
        mHandler.postDelayed(mTimeout, DURATION);
    }

    @SuppressWarnings("unchecked")
    void dispatchDismiss(int event) {
        if (sShown != this) {
            return;
        }
        sShown = null;
        mHandler.removeCallbacks(mTimeout);
        mParent.removeView(mView);
        if (mCallbacks != null) {
            for (BaseCallback<B> callback : mCallbacks) {
                callback.onDismissed((B) this, event);
            }
        }
    }

    public abstract static class BaseCallback<B> {
        public static final int DISMISS_EVENT_SWIPE = 0;
        public static final int DISMISS_EVENT_ACTION = 1;
        public static final int DISMISS_EVENT_TIMEOUT = 2;
        public static final int DISMISS_EVENT_MANUAL = 3;
        public static final int DISMISS_EVENT_CONSECUTIVE = 4;

        /**
         * The library's BaseCallback also has onShown, which this stub lacks.
         */
        public void onDismissed(B transientBottomBar, int event) {
        }
    }
}
