/*
 * Stand-in for the Facebook SDK's ShareButtonBase: a plain button with the request code its share dialog's result
 * comes back under. There is no sharing here: a click does nothing.
 */
package com.facebook.share.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public abstract class ShareButtonBase extends Button {
    private static final int SHARE_REQUEST_CODE = 0xface;

    protected ShareButtonBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getRequestCode() {
        return SHARE_REQUEST_CODE;
    }
}
