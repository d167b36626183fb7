/*
 * Two separate helpers: one reads an app-op mode through reflection, and the other sends the user
 * to this app's settings screen so a permission can be switched back on.
 */
package de.zalmenex.lifeslide.core;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;

/**
 * Permission checks and settings for versions below API 23, where permissions are granted at
 * install and only app ops can switch some of them off.
 */
public final class PermissionHelper {

    private PermissionHelper() {
    }

    /**
     * Whether the app op named by the AppOpsManager constant opFieldName (e.g. "OP_FINE_LOCATION")
     * is allowed for this app. Where app ops can't be read, the install-time grant stands.
     */
    public static boolean checkAppOp(Context context, String opFieldName) {
        try {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // The op number is looked up by field name, so a name that does not exist throws and
            // ends in the catch below.
            int op = AppOpsManager.class.getField(opFieldName).getInt(null);
            // checkOp(int, int, String) is reached by reflection. Any mode it returns other than
            // MODE_ALLOWED, such as MODE_IGNORED, makes the result false.
            Object mode = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class)
                    .invoke(appOps, op, Process.myUid(), context.getPackageName());
            return ((Integer) mode).intValue() == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            // Any failure, such as a missing field or method, counts as allowed.
            return true;
        }
    }

    /** Opens the app's settings screen; its result comes back under requestCode. */
    public static void openPermissionSettings(Activity activity, int requestCode) {
        // The package: URI points the app details screen at this app.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
        // When the user comes back, the activity's onActivityResult gets requestCode and can check
        // again.
        activity.startActivityForResult(intent, requestCode);
    }
}
