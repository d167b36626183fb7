/*
 * Stand-in for the Facebook SDK's CallbackManagerImpl under the obfuscated name the code calls:
 * a(int, int, Intent) onActivityResult, b(int, Callback) registerCallback.
 */
package com.facebook.internal;

import android.content.Intent;

import com.facebook.f_2;

public class e_2 extends CallbackManagerImpl implements f_2 {
    @Override
    public boolean a(int requestCode, int resultCode, Intent data) {
        return onActivityResult(requestCode, resultCode, data);
    }

    public void b(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }
}
