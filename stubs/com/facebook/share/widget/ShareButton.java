/*
 * Stand-in for the Facebook SDK's ShareButton: a plain "Share" button, inflated from layouts. No sharing.
 */
package com.facebook.share.widget;

import android.content.Context;
import android.util.AttributeSet;

public final class ShareButton extends ShareButtonBase {
    public ShareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Share");
    }
}
