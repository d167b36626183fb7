/*
 * Stand-in for recyclerview-v7's LinearLayoutManager: RecyclerView shows the items as a vertical list. The
 * code also builds it with no argument, and overrides the obfuscated g() (canScrollVertically).
 */
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager() {
    }

    public LinearLayoutManager(Context context) {
    }
}
