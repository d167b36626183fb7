/*
 * Stand-in for recyclerview-v7's GridLayoutManager, built with no argument: RecyclerView shows the items in
 * rows of two spans, each item taking as many spans as the SpanSizeLookup gives it.
 */
package android.support.v7.widget;

public class GridLayoutManager extends LinearLayoutManager {
    static final int SPAN_COUNT = 2;
    SpanSizeLookup mSpanSizeLookup;

    public GridLayoutManager() {
    }

    public void setSpanSizeLookup(SpanSizeLookup spanSizeLookup) {
        mSpanSizeLookup = spanSizeLookup;
    }

    public abstract static class SpanSizeLookup {

        public abstract int getSpanSize(int position);
    }
}
