/*
 * Stand-in for recyclerview-v7's RecyclerView: a framework ScrollView that shows one view per adapter item in
 * a vertical list (in rows of spans for a GridLayoutManager). It makes the view holders through the Adapter
 * and binds them when attached to a window, and again whenever the adapter reports a change while it is
 * attached, as the library binds only a list that is laid out.
 */
package android.support.v7.widget;

import android.content.Context;
import android.database.Observable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

public class RecyclerView extends ScrollView {
    private final Items mItems;
    private final ArrayList<ViewHolder> mHolders = new ArrayList<>();
    private final ArrayList<OnItemTouchListener> mTouchListeners = new ArrayList<>();
    private OnItemTouchListener mActiveTouchListener;
    private Adapter mAdapter;
    private LayoutManager mLayout;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mItems = new Items(context);
        addView(mItems, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setHasFixedSize(boolean hasFixedSize) {
        // Only an optimisation hint.
    }

    public void setLayoutManager(LayoutManager layout) {
        mLayout = layout;
        update();
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.mObservable.unregisterObserver(this);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.mObservable.registerObserver(this);
        }
        update();
    }

    public void scrollToPosition(int position) {
        if (position >= 0 && position < mHolders.size()) {
            View item = mHolders.get(position).itemView;
            View row = (View) item.getParent();
            scrollTo(0, item.getTop() + (row == mItems ? 0 : row.getTop()));
        }
    }

    public void addOnItemTouchListener(OnItemTouchListener listener) {
        mTouchListeners.add(listener);
    }

    public View findChildViewUnder(float x, float y) {
        for (ViewHolder holder : mHolders) {
            View item = holder.itemView;
            int[] at = new int[2];
            int[] here = new int[2];
            item.getLocationInWindow(at);
            getLocationInWindow(here);
            float left = at[0] - here[0];
            float top = at[1] - here[1];
            if (x >= left && x < left + item.getWidth() && y >= top && y < top + item.getHeight()) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns null for any view that is not an item, where the library throws
     * IllegalArgumentException for a view whose parent is another view.
     */
    public ViewHolder getChildViewHolder(View child) {
        for (ViewHolder holder : mHolders) {
            if (holder.itemView == child) {
                return holder;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return offerTouch(event) || scrolls() && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mActiveTouchListener != null || offerTouch(event)) {
            mActiveTouchListener.onTouchEvent(this, event);
            return true;
        }
        return scrolls() && super.onTouchEvent(event);
    }

    /** Lets the item touch listeners (an ItemTouchHelper) take over the gesture. */
    private boolean offerTouch(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mActiveTouchListener = null;
        }
        for (int i = 0; i < mTouchListeners.size() && mActiveTouchListener == null; i++) {
            if (mTouchListeners.get(i).onInterceptTouchEvent(this, event)) {
                mActiveTouchListener = mTouchListeners.get(i);
            }
        }
        return mActiveTouchListener != null;
    }

    private boolean scrolls() {
        return mLayout == null || mLayout.canScrollVertically();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        update();
    }

    /** Shows the adapter's items again, binding the holders there are and making the ones missing; not while detached. */
    void update() {
        if (!isAttachedToWindow()) {
            return;
        }
        ArrayList<ViewHolder> spare = new ArrayList<>(mHolders);
        mHolders.clear();
        for (ViewHolder holder : spare) {
            if (holder.itemView.getParent() instanceof ViewGroup) {
                ((ViewGroup) holder.itemView.getParent()).removeView(holder.itemView);
            }
        }
        mItems.removeAllViews();
        if (mAdapter == null || mLayout == null) {
            return;
        }
        int spanCount = mLayout instanceof GridLayoutManager ? ((GridLayoutManager) mLayout).mSpanCount : 1;
        LinearLayout row = null;
        int spansUsed = 0;
        for (int position = 0; position < mAdapter.getItemCount(); position++) {
            int type = mAdapter.getItemViewType(position);
            ViewHolder holder = null;
            for (int i = 0; i < spare.size() && holder == null; i++) {
                if (spare.get(i).mItemViewType == type) {
                    holder = spare.remove(i);
                }
            }
            if (holder == null) {
                holder = mAdapter.onCreateViewHolder(mItems, type);
                holder.mItemViewType = type;
            }
            View item = holder.itemView;
            if (!(item.getLayoutParams() instanceof LayoutParams)) {
                item.setLayoutParams(item.getLayoutParams() == null
                        ? new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                        : new LayoutParams(item.getLayoutParams()));
            }
            holder.mPosition = position;
            mHolders.add(holder);
            mAdapter.onBindViewHolder(holder, position);
            if (spanCount == 1) {
                mItems.addView(item);
                continue;
            }
            int span = Math.min(spanCount, ((GridLayoutManager) mLayout).mSpanSizeLookup == null
                    ? 1 : ((GridLayoutManager) mLayout).mSpanSizeLookup.getSpanSize(position));
            if (row == null || spansUsed + span > spanCount) {
                row = new LinearLayout(getContext());
                row.setWeightSum(spanCount);
                mItems.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                spansUsed = 0;
            }
            LayoutParams params = (LayoutParams) item.getLayoutParams();
            params.width = 0;
            params.weight = span;
            row.addView(item);
            spansUsed += span;
        }
    }

    /** The list the item views are put in; the adapters inflate them against it. */
    private static final class Items extends LinearLayout {

        Items(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }

        @Override
        public LinearLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
            return new LayoutParams(getContext(), attrs);
        }
    }

    public static class LayoutParams extends LinearLayout.LayoutParams {

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    public abstract static class LayoutManager {

        /**
         * True by default here, where the library's LayoutManager returns false unless a subclass
         * such as LinearLayoutManager overrides it.
         */
        public boolean canScrollVertically() {
            return true;
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int mPosition = -1;
        int mItemViewType;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return mPosition;
        }
    }

    public static class AdapterDataObservable extends Observable<RecyclerView> {

        public void notifyChanged() {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).update();
            }
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private final AdapterDataObservable mObservable = new AdapterDataObservable();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            mObservable.notifyChanged();
        }

        /**
         * Redoes the whole list here and below, where the library updates just the given position
         * and animates the change.
         */
        public final void notifyItemInserted(int position) {
            mObservable.notifyChanged();
        }

        public final void notifyItemRemoved(int position) {
            mObservable.notifyChanged();
        }

        public final void notifyItemChanged(int position) {
            mObservable.notifyChanged();
        }
    }

    public interface OnItemTouchListener {

        boolean onInterceptTouchEvent(RecyclerView view, MotionEvent event);

        void onTouchEvent(RecyclerView view, MotionEvent event);
    }
}
