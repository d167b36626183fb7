/*
 * Stand-in for MaterialShowcaseView under its second obfuscated name, j.a.a.a.g (the items of RankFragment's
 * sequence f): the same showcase view as g_2.
 */
package j.a.a.a;

import android.app.Activity;

public class g extends g_2 {

    g(Activity activity) {
        super(activity);
    }

    /** Declared here too: the app finds it with getDeclaredMethod on this class. */
    @Override
    void setDismissOnTouch(boolean dismissOnTouch) {
        super.setDismissOnTouch(dismissOnTouch);
    }
}
