/*
 * Stand-in for MaterialShowcaseSequence under its second obfuscated name, j.a.a.a.f (the one RankFragment
 * uses): the sequence of f_2 with its own field types, items of type g, and a dismissed listener that
 * hears only the item's position.
 */
package j.a.a.a;

import android.app.Activity;

public class f extends f_2 {
    public j d;
    public b e;
    public a f;

    public f(Activity activity, String sequenceId) {
        super(activity, sequenceId);
    }

    @Override
    j_2 config() {
        return d;
    }

    @Override
    g_2 item() {
        return new g(activity);
    }

    @Override
    void itemShown(g_2 item, int position) {
        if (e != null) {
            e.a((g) item, position);
        }
    }

    @Override
    void itemDismissed(g_2 item, int position) {
        if (f != null) {
            f.a(position);
        }
    }

    /** OnSequenceItemDismissedListener */
    public interface a {
        void a(int position);
    }

    /** OnSequenceItemShownListener */
    public interface b {
        void a(g showcaseView, int position);
    }
}
