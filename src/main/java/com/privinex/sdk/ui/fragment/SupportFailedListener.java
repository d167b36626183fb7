/*
 * Listener for the OK button of the send-failure dialog that SupportFragment builds; it keeps a
 * reference to that fragment.
 */
package com.privinex.sdk.ui.fragment;

import android.content.DialogInterface;

final class SupportFailedListener implements DialogInterface.OnClickListener {
    final SupportFragment fragment;

    SupportFailedListener(SupportFragment supportFragment) {
        this.fragment = supportFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
