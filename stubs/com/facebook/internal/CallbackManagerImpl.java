/*
 * Stand-in for the Facebook SDK's CallbackManagerImpl: keeps a callback per request code and hands each activity
 * result on to the callback of its request code.
 */
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

import java.util.HashMap;

public class CallbackManagerImpl implements CallbackManager {
    final HashMap<Integer, Callback> callbacks = new HashMap<>();

    /** False when no callback is registered for the request code. */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this instance's callbacks, where the SDK also falls back to statically registered
        // ones.
        Callback callback = callbacks.get(requestCode);
        return callback != null && callback.onActivityResult(resultCode, data);
    }

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }
}
