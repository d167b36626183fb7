/*
 * Stand-in for MaterialShowcaseSequence under a second name, j.a.a.a.f (the one RankFragment uses): the same
 * sequence with its own field types, items of type g, and a dismissed listener that hears only the item's
 * position.
 */
package j.a.a.a;

import android.app.Activity;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

public class f extends MaterialShowcaseSequence {
    public j d;
    public b e;
    public a f;

    public f(Activity activity, String sequenceId) {
        super(activity, sequenceId);
    }

    @Override
    protected ShowcaseConfig config() {
        return d;
    }

    @Override
    protected MaterialShowcaseView item() {
        return new g(activity);
    }

    @Override
    protected void itemShown(MaterialShowcaseView item, int position) {
        if (e != null) {
            e.a((g) item, position);
        }
    }

    @Override
    protected void itemDismissed(MaterialShowcaseView item, int position) {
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
