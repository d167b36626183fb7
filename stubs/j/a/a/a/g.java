/*
 * Stand-in for MaterialShowcaseView under a second name, j.a.a.a.g (the items of RankFragment's sequence f): the
 * same showcase view.
 */
package j.a.a.a;

import android.app.Activity;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

public class g extends MaterialShowcaseView {

    g(Activity activity) {
        super(activity);
    }

    /** Declared here too: the app finds it with getDeclaredMethod on this class. */
    @Override
    protected void setDismissOnTouch(boolean dismissOnTouch) {
        super.setDismissOnTouch(dismissOnTouch);
    }
}
