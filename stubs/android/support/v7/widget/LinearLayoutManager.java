/*
 * Stand-in for recyclerview-v7's LinearLayoutManager: RecyclerView shows the items as a vertical list. The
 * code overrides canScrollVertically().
 */
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }
}
