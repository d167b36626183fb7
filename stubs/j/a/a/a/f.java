/*
 * Stand-in for MaterialShowcaseSequence under a second name, j.a.a.a.f (the one RankFragment uses): the same
 * sequence, with an item-dismissed listener of its own that hears only the item's position.
 */
package j.a.a.a;

import android.app.Activity;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

public class f extends MaterialShowcaseSequence {
    public a f;

    public f(Activity activity, String sequenceId) {
        super(activity, sequenceId);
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
}
