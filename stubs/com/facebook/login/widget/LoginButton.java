/*
 * Stand-in for the Facebook SDK's LoginButton: a plain "Log in" button, inflated from layouts. There is no
 * Facebook sign-in here: a click does nothing.
 */
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class LoginButton extends Button {
    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Log in");
    }
}
