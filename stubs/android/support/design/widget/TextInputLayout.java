/*
 * Stand-in for the design library's TextInputLayout: a vertical LinearLayout around its text field that shows
 * the error text below it while errors are enabled.
 */
package android.support.design.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * There is no floating hint label here, unlike the library's layout, which shows the field's hint
 * above it.
 */
public class TextInputLayout extends LinearLayout {
    private TextView mErrorView;

    public TextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setErrorEnabled(boolean enabled) {
        if (enabled && mErrorView == null) {
            mErrorView = new TextView(getContext());
            mErrorView.setTextColor(Color.RED);
            addView(mErrorView);
        } else if (!enabled && mErrorView != null) {
            removeView(mErrorView);
            mErrorView = null;
        }
    }

    public void setError(CharSequence error) {
        if (error != null && error.length() > 0) {
            setErrorEnabled(true);
        }
        if (mErrorView != null) {
            mErrorView.setText(error);
            mErrorView.setVisibility(error == null || error.length() == 0 ? View.GONE : View.VISIBLE);
        }
    }
}
