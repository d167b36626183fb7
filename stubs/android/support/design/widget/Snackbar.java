/*
 * Stand-in for the design library's Snackbar. Two members keep the obfuscated names the code calls, as their
 * constant arguments (the text and the duration) were optimised away: a(View) make and a(OnClickListener)
 * setAction. The bar is an action button at the bottom of the window's content; it goes away after a while (a
 * timeout), when its action is tapped (after the listener ran) or when the next bar shows (consecutive).
 */
package android.support.design.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public final class Snackbar extends BaseTransientBottomBar<Snackbar> {

    private Snackbar(ViewGroup parent, Button action) {
        super(parent, action);
    }

    /** make(view, text, duration) */
    public static Snackbar a(View view) {
        ViewGroup parent = findParent(view);
        Button action = new Button(parent.getContext());
        // The bar is only this button, with no message text; the library's bar shows make's text
        // beside the action.
        action.setText("Undo");
        return new Snackbar(parent, action);
    }

    /** setAction(text, listener) */
    public Snackbar a(final View.OnClickListener listener) {
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dispatchDismiss(Callback.DISMISS_EVENT_ACTION);
            }
        });
        return this;
    }

    public void show() {
        showBar();
    }

    public static class Callback extends BaseCallback<Snackbar> {
    }
}
