/*
 * Stand-in for recyclerview-v7's GridLayoutManager: RecyclerView shows the items in rows of the span count it is
 * built with, each item taking as many spans as the SpanSizeLookup gives it.
 */
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {
    final int mSpanCount;
    /**
     * Null until set, where the library's default gives every item one span.
     */
    SpanSizeLookup mSpanSizeLookup;

    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        mSpanCount = spanCount;
    }

    public void setSpanSizeLookup(SpanSizeLookup spanSizeLookup) {
        mSpanSizeLookup = spanSizeLookup;
    }

    public abstract static class SpanSizeLookup {

        public abstract int getSpanSize(int position);
    }
}
