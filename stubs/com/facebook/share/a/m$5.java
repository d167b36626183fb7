/*
 * Stand-in for the Facebook SDK's share result callback (the anonymous class no. 5 of the internal share utility,
 * under the obfuscated name the code calls): turns the activity result of a share dialog into the share
 * callback's onSuccess (RESULT_OK), onCancel (RESULT_CANCELED) or onError (any other result).
 */
package com.facebook.share.a;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;

public class m$5 implements CallbackManagerImpl.Callback {
    private final int requestCode;
    private final FacebookCallback<Sharer.Result> callback;

    public m$5(int requestCode, FacebookCallback<Sharer.Result> callback) {
        this.requestCode = requestCode;
        this.callback = callback;
    }

    @Override
    public boolean onActivityResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            callback.onSuccess(new Sharer.Result());
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else {
            callback.onError(new FacebookException("Share for request " + requestCode + " ended with result " + resultCode));
        }
        return true;
    }
}
