/*
 * Listener for the OK button of the message-sent dialog that SupportFragment builds; it keeps a
 * reference to that fragment.
 */
package com.privinex.sdk.ui.fragment;

import android.content.DialogInterface;

final class SupportSentListener implements DialogInterface.OnClickListener {
    final SupportFragment fragment;

    SupportSentListener(SupportFragment supportFragment) {
        this.fragment = supportFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
