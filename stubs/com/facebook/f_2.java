/*
 * Stand-in for the Facebook SDK's CallbackManager under the obfuscated name the code calls: a(int, int, Intent)
 * is onActivityResult.
 */
package com.facebook;

import android.content.Intent;

public interface f_2 {
    boolean a(int requestCode, int resultCode, Intent data);
}
