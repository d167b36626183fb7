/*
 * Each call returns a new editor for one of seven private preference files, and each method's
 * comment lists the keys kept in that file. Nothing is written until the caller commits, and
 * editors don't share pending changes, so a value put on one editor is not seen through another
 * before its commit.
 */
package de.zalmenex.lifeslide.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Editors of the app's private preference files, one per file. The callers commit them.
 */
public final class PreferenceEditors {

    private PreferenceEditors() {
    }

    /** LOGIN_CREDENTIALS_* */
    public static SharedPreferences.Editor getLoginEditor(Context context) {
        // AuthInterceptor reads this file by its name directly, so renaming it here breaks the
        // login header.
        return getEditor(context, "LifeSlideLoginPreferences");
    }

    /** DATA_DASHBOARD */
    public static SharedPreferences.Editor getDataEditor(Context context) {
        return getEditor(context, "LifeSlideDataPreferences");
    }

    /** PERMISSIONS_FIRST_TIME, TERMS_FIRST_TIME, TERMS_TUTORIAL */
    public static SharedPreferences.Editor getPermissionsEditor(Context context) {
        return getEditor(context, "LifeSlidePermissionsPreferences");
    }

    /** STATUS_*, and WIDGET_* of the chat head and the ad units */
    public static SharedPreferences.Editor getStatusEditor(Context context) {
        return getEditor(context, "LifeSlideStatusPreferences");
    }

    /** SERVICE_* */
    public static SharedPreferences.Editor getServiceEditor(Context context) {
        return getEditor(context, "LifeSlideServicePreferences");
    }

    /** WIDGET_* of the home-screen widgets */
    public static SharedPreferences.Editor getWidgetEditor(Context context) {
        return getEditor(context, "LifeSlideWidgetPreferences");
    }

    /** ROOT_TIME, ROOT_DETECTED */
    public static SharedPreferences.Editor getRootEditor(Context context) {
        return getEditor(context, "LifeSlideRootPreferences");
    }

    /**
     * MODE_PRIVATE keeps the file readable only by this app, and the file is created on its first
     * commit if it is missing.
     */
    private static SharedPreferences.Editor getEditor(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
    }
}
