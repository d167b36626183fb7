/*
 * Asks the package manager about a given package, checks two network permissions and whether a
 * provider authority built from the package name resolves, and logs a warning for each gap it
 * finds.
 */
package io.presage.components;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import io.presage.provider.PresageProvider;
import io.presage.runtime.Logger;

/**
 * Checks that the app's manifest declares what the SDK needs, its permissions and its provider, and logs what is
 * missing.
 */
public final class ManifestChecker {
    public static final String TAG = "ManifestChecker";

    /** True when nothing is missing. */
    public final boolean checkManifest(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        boolean complete = true;
        // Every permission is checked even after one fails, so each missing one gets its own
        // warning; complete can only turn false, never back to true.
        for (String permission : new String[]{Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE}) {
            if (manager.checkPermission(permission, packageName) != PackageManager.PERMISSION_GRANTED) {
                Logger.warning(TAG, "the manifest lacks the permission " + permission);
                complete = false;
            }
        }
        // The authority is the package name plus ".PresageProvider", the same form
        // PresageProvider.getAuthority builds. Flags 0 asks for no extra provider details.
        if (manager.resolveContentProvider(packageName + ".PresageProvider", 0) == null) {
            Logger.warning(TAG, "the manifest lacks the provider " + PresageProvider.class.getName());
            complete = false;
        }
        return complete;
    }
}
