/*
 * Stand-in for support-compat's ContextCompat: hands each call on to the framework's Context.
 */
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static int getColor(Context context, int id) {
        // No SDK level check is made here, unlike the library.
        return context.getColor(id);
    }
}
