/*
 * Stand-in for appcompat-v7's ActionBar, as AppCompatActivity.getSupportActionBar() returns it; the code calls
 * only its obfuscated members. It hands each call on to the framework's android.app.ActionBar.
 */
package android.support.v7.app;

public class ActionBar {
    private final android.app.ActionBar mActionBar;

    ActionBar(android.app.ActionBar actionBar) {
        mActionBar = actionBar;
    }

    /** setTitle(int) */
    public void a(int resId) {
        mActionBar.setTitle(resId);
    }

    /** setTitle(CharSequence) */
    public void a(CharSequence title) {
        mActionBar.setTitle(title);
    }

    /** setDisplayHomeAsUpEnabled(boolean) */
    public void a(boolean showHomeAsUp) {
        mActionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }
}
