/*
 * Stand-in for recyclerview-v7's ItemTouchHelper (android.support.v7.widget.helper.ItemTouchHelper) and its
 * SimpleCallback, built with the swipe directions only. A horizontal drag moves the item along; let go past a
 * third of the list's width in a direction the callback allows, it is a swipe, and the callback's
 * onSwiped(ViewHolder, int) gets the holder and the direction (LEFT or RIGHT).
 */
package android.support.v7.widget.helper;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class ItemTouchHelper implements RecyclerView.OnItemTouchListener {
    public static final int LEFT = 4;
    public static final int RIGHT = 8;

    private final SimpleCallback mCallback;
    private float mDownX;
    private float mDownY;
    private View mItem;

    public ItemTouchHelper(SimpleCallback callback) {
        mCallback = callback;
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        recyclerView.addOnItemTouchListener(this);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            mDownY = event.getY();
            mItem = view.findChildViewUnder(mDownX, mDownY);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && mItem != null) {
            float dx = Math.abs(event.getX() - mDownX);
            return dx > ViewConfiguration.get(view.getContext()).getScaledTouchSlop() && dx > Math.abs(event.getY() - mDownY);
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent event) {
        float dx = event.getX() - mDownX;
        int direction = dx > 0 ? RIGHT : LEFT;
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            mItem.setTranslationX(dx);
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            mItem.setTranslationX(0);
            RecyclerView.ViewHolder holder = view.getChildViewHolder(mItem);
            mItem = null;
            if (event.getActionMasked() == MotionEvent.ACTION_UP && holder != null
                    && Math.abs(dx) > view.getWidth() / 3f && (mCallback.mSwipeDirs & direction) != 0) {
                mCallback.onSwiped(holder, direction);
            }
        }
    }

    /** SimpleCallback(swipeDirs) */
    public abstract static class SimpleCallback {
        final int mSwipeDirs;

        /**
         * Only swipe directions here, where the library's SimpleCallback takes drag directions
         * first.
         */
        public SimpleCallback(int swipeDirs) {
            mSwipeDirs = swipeDirs;
        }

        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }
    }
}
