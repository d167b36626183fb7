/*
 * Stand-in for appcompat-v7's AppCompatActivity: a FragmentActivity whose support action bar is the
 * framework's. The support Toolbar is a framework Toolbar, so setSupportActionBar hands it to
 * Activity.setActionBar; the themes are framework NoActionBar themes.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends FragmentActivity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /** The framework's action bar behind the support one, or null while the activity has none. */
    public ActionBar getSupportActionBar() {
        android.app.ActionBar actionBar = getActionBar();
        // A new wrapper on each call, where appcompat returns one ActionBar.
        return actionBar == null ? null : new ActionBar(actionBar);
    }
}
