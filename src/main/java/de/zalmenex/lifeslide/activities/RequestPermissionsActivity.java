/*
 * Runs the first-start permission walk-through. onCreate forwards straight to theme selection or
 * the main screen when setup is marked done and the overlay right is held; otherwise it fills the
 * shared permissionItems table and shows RequestPermissionsFragment. requestPermission asks for
 * one row of that table, showing an explanation dialog where needed, and then starts either a
 * runtime request or a settings screen with a request code. Those codes come back through
 * onRequestPermissionsResult, or through onActivityResult, which forwards to it. Each code chains
 * the next step: the storage codes lead to location, location leads to overlay, and overlay leads
 * to battery optimisation. Finishing setup stores the done flag, applies default preferences and
 * opens the next screen.
 */
package de.zalmenex.lifeslide.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import de.zalmenex.lifeslide.R;
import de.zalmenex.lifeslide.activities.callbacks.Toggleable;
import de.zalmenex.lifeslide.activities.util.Triple;
import de.zalmenex.lifeslide.activities.navigation.ThemedActivity;
import de.zalmenex.lifeslide.fragments.RequestPermissionsFragment;
import de.zalmenex.lifeslide.core.PermissionHelper;
import de.zalmenex.lifeslide.core.PreferenceEditors;
import de.zalmenex.lifeslide.core.ViewUtils;

import java.util.ArrayList;

public class RequestPermissionsActivity extends ThemedActivity implements Toggleable {

    /**
     * Holds the most recently created instance until it is destroyed.
     */
    public static RequestPermissionsActivity instance;

    /**
     * Rows of (permission name, dialog title, dialog text). requestPermission uses value as the
     * dialog title and extra as its message, and for runtime requests a row's index plus 401
     * becomes the request code. The list is public and static, so it lives beyond any one
     * instance.
     */
    public static final ArrayList<Triple<String, String, String>> permissionItems = new ArrayList<>();
    private Fragment fragment;
    /**
     * True from onResume until onPause; isChecked returns it.
     */
    private boolean resumed;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        SharedPreferences pref = this.getSharedPreferences("LifeSlidePermissionsPreferences", Context.MODE_PRIVATE);

        // The flag defaults to false when absent. The walk-through is skipped only when this flag
        // is set and the overlay right is also granted.
        if(pref.getBoolean("PERMISSIONS_FIRST_TIME", false)) {

            if(RequestPermissionsActivity.isPermissionGranted(this, Manifest.permission.SYSTEM_ALERT_WINDOW)) {

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                int theme = Integer.parseInt(preferences.getString("theme_colors", "0"));

                // theme_colors is stored as a string, and "0" (also the default when unset) means
                // no theme is picked yet. For example, "0" opens SelectThemeActivity and "3" opens
                // MainActivity. A non-numeric value makes parseInt throw NumberFormatException.
                Class<?> intentClass = theme == 0 ? SelectThemeActivity.class : MainActivity.class;

                startActivity(new Intent(this, intentClass));
                // finish() does not return, so the rest of onCreate still runs and builds the
                // screen before it closes.
                finish();
            }
        }

        // Keep this order, because onRequestPermissionsResult relies on it: WRITE_EXTERNAL_STORAGE
        // at index 0 gives code 401, READ at index 1 gives 402, location gives 403 and overlay
        // gives 404. The list is static, so a recreated screen fills it anew.
        permissionItems.clear();
        permissionItems.add(new Triple<>(Manifest.permission.WRITE_EXTERNAL_STORAGE, this.getString(R.string.activity_request_permissions_wes), this.getString(R.string.activity_request_permissions_wes_text)));
        permissionItems.add(new Triple<>(Manifest.permission.READ_EXTERNAL_STORAGE, this.getString(R.string.activity_request_permissions_res), this.getString(R.string.activity_request_permissions_res_text)));
        permissionItems.add(new Triple<>(Manifest.permission.ACCESS_FINE_LOCATION, this.getString(R.string.activity_request_permissions_afl), this.getString(R.string.activity_request_permissions_afl_text)));
        permissionItems.add(new Triple<>(Manifest.permission.SYSTEM_ALERT_WINDOW, this.getString(R.string.activity_request_permissions_saw), this.getString(R.string.activity_request_permissions_saw_text)));



        // Set before setContentView so the inflated layout uses this style.
        setTheme(R.style.StartupTheme);

        setContentView(R.layout.activity_request_permissions);
        ViewUtils.setTranslucentStatus(this.getWindow(), true);

        this.fragment = new RequestPermissionsFragment();
        // A new fragment is added on each creation.
        this.getSupportFragmentManager().beginTransaction().a(this.fragment).commit();
    }

    /**
     * Maps each of the four listed permissions to a green drawable when isPermissionGranted
     * reports it held, and to a red one otherwise. Any other name gives -1, so callers must check
     * for that before using the result as a drawable id.
     */
    public static int getPermissionIcon(Context context, String permissionName) {

        switch(permissionName) {
            case Manifest.permission.WRITE_EXTERNAL_STORAGE: {
                if(RequestPermissionsActivity.isPermissionGranted(context, permissionName)) {
                    return R.drawable.ic_permission_write_external_storage_green;
                }
                return R.drawable.ic_permission_write_external_storage_red;
            }
            case Manifest.permission.READ_EXTERNAL_STORAGE: {
                if(RequestPermissionsActivity.isPermissionGranted(context, permissionName)) {
                    return R.drawable.ic_permission_read_external_storage_green;
                }
                return R.drawable.ic_permission_read_external_storage_red;
            }
            case Manifest.permission.ACCESS_FINE_LOCATION: {
                if(RequestPermissionsActivity.isPermissionGranted(context, permissionName)) {
                    return R.drawable.ic_permission_access_fine_location_green;
                }
                return R.drawable.ic_permission_access_fine_location_red;
            }
            case Manifest.permission.SYSTEM_ALERT_WINDOW: {
                if(RequestPermissionsActivity.isPermissionGranted(context, permissionName)) {
                    return R.drawable.ic_permission_system_alert_overlay_green;
                }
                return R.drawable.ic_permission_system_alert_overlay_red;
            }
            default: return -1;

        }

    }

    public static boolean isPermissionGranted(Context context, String permissionName) {
        // A null context counts as not granted.
        if(context == null) {
            return false;
        }

        // From API 23 permissions are granted at runtime. Overlay is a special right, checked
        // through Settings.canDrawOverlays instead of checkSelfPermission.
        if(Build.VERSION.SDK_INT >= 23) {
            if(permissionName.equals(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                return Settings.canDrawOverlays(context);
            }
            return ContextCompat.checkSelfPermission(context, permissionName) == PackageManager.PERMISSION_GRANTED;
        } else {
            // Below API 23 ordinary permissions come with the install. Only overlay and fine
            // location are checked here, through the app-op helper; every other name falls through
            // to true.
            if(permissionName.equals(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                return PermissionHelper.checkAppOp(context, "OP_SYSTEM_ALERT_WINDOW");
            }

            if(permissionName.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                return PermissionHelper.checkAppOp(context, "OP_FINE_LOCATION");
            }
        }

        return true;
    }

    /**
     * Starts the request for one permission and returns a best-effort status. On API 23 and later,
     * for a name found in permissionItems, it returns isPermissionGranted checked right after
     * starting the request, before the user has answered. In every other case it returns true. The
     * real outcome arrives through onRequestPermissionsResult or onActivityResult, carrying the
     * request code chosen here.
     */
    public static boolean requestPermission(final Activity context, final String permissionName) {

        if(Build.VERSION.SDK_INT >= 23) {
            // Names are matched against the table with a probe Triple built from the name alone.
            // Names not in the table skip to the final return true.
            if (permissionItems.contains(new Triple<>(permissionName, false, ""))) {

                // Overlay cannot be requested at runtime, so a dialog explains it and Continue
                // opens the system overlay settings for this package with code 400. Nothing is
                // shown if the right is already granted.
                if (permissionName.equals(Manifest.permission.SYSTEM_ALERT_WINDOW)) { //  Android 6 overlay
                    if (!isPermissionGranted(context, permissionName)) {
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
                        builder.a();
                        builder.setTitle(permissionItems.get(permissionItems.indexOf(new Triple<>(permissionName, false, ""))).value);
                        builder.setMessage(permissionItems.get(permissionItems.indexOf(new Triple<>(permissionName, false, ""))).extra);
                        builder.b();

                        builder.setPositiveButton(R.string.activity_request_permissions_continue, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {

                                dialogInterface.cancel();

                                Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
                                context.startActivityForResult(myIntent, 400);
                            }
                        });

                        final android.support.v7.app.AlertDialog d = builder.create();

                        d.show();
                    }
                } else if (permissionName.equals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
                    builder.a();
                    builder.setTitle(permissionItems.get(permissionItems.indexOf(new Triple<>(permissionName, false, ""))).value);
                    builder.setMessage(permissionItems.get(permissionItems.indexOf(new Triple<>(permissionName, false, ""))).extra);
                    builder.b();

                    builder.setPositiveButton(R.string.activity_request_permissions_continue, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {

                            dialogInterface.cancel();

                            @SuppressLint("BatteryLife") Intent intent = new Intent();
                            String packageName = context.getPackageName();
                            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

                            // If the app is already exempt, the general optimisation list opens;
                            // otherwise the per-package request opens. Both use code 404, so setup
                            // finishes when the user returns.
                            if (Build.VERSION.SDK_INT >= 23 && pm.isIgnoringBatteryOptimizations(packageName)) {

                                intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                            } else {
                                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                                intent.setData(Uri.parse("package:" + packageName));
                            }
                            context.startActivityForResult(intent, 404);
                        }
                    });

                    final android.support.v7.app.AlertDialog d = builder.create();

                    d.show();
                } else {

                    // The rationale dialog appears only when the system reports an earlier
                    // refusal; otherwise the system prompt is shown directly.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(context, permissionName)) {
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
                        builder.a();
                        builder.setTitle(permissionItems.get(permissionItems.indexOf(new Triple<>(permissionName, false, ""))).value);
                        builder.setMessage(permissionItems.get(permissionItems.indexOf(new Triple<>(permissionName, false, ""))).extra);
                        builder.b();

                        builder.setPositiveButton(R.string.activity_request_permissions_continue, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {

                                dialogInterface.cancel();

                                // For example, ACCESS_FINE_LOCATION at index 2 gives 400 + 1 + 2 =
                                // 403, which the result handler turns into the overlay step.
                                ActivityCompat.requestPermissions(context, new String[]{permissionName}, 400 + 1 + permissionItems.indexOf(new Triple<>(permissionName, false, "")));
                            }
                        });

                        final android.support.v7.app.AlertDialog d = builder.create();

                        d.show();
                    } else {

                        ActivityCompat.requestPermissions(context, new String[]{permissionName}, 400 + 1 + permissionItems.indexOf(new Triple<>(permissionName, false, "")));

                    }
                }

                return isPermissionGranted(context, permissionName);
            }
        } else {
            // Below API 23 nothing is requested at runtime. Overlay and location get dialogs whose
            // Continue opens the app's permission settings through PermissionHelper, with codes
            // 400 and 403; other names do nothing.
            if (permissionItems.contains(new Triple<>(permissionName, false, ""))) {

                if (permissionName.equals(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                    if (!isPermissionGranted(context, permissionName)) {
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
                        builder.a();
                        builder.setTitle(R.string.activity_request_permissions_permission_notifications);
                        // The overlay message is the row's text followed directly by the
                        // notifications hint, while the location message at the next branch adds
                        // ". " before its hint.
                        builder.setMessage(permissionItems.get(permissionItems.indexOf(new Triple<>(permissionName, false, ""))).extra + context.getString(R.string.activity_request_permissions_notifications_hint));
                        builder.b();

                        builder.setPositiveButton(R.string.activity_request_permissions_continue, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {

                                dialogInterface.cancel();

                                PermissionHelper.openPermissionSettings(context, 400);
                            }
                        });

                        final android.support.v7.app.AlertDialog d = builder.create();

                        d.show();
                    }
                } else if (permissionName.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    if (!isPermissionGranted(context, permissionName)) {
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
                        builder.a();
                        builder.setTitle(R.string.activity_request_permissions_title_fine_location);
                        builder.setMessage(permissionItems.get(permissionItems.indexOf(new Triple<>(permissionName, false, ""))).extra + ". " + context.getString(R.string.activity_request_permissions_location_hint));
                        builder.b();

                        builder.setPositiveButton(R.string.activity_request_permissions_continue, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {

                                dialogInterface.cancel();

                                PermissionHelper.openPermissionSettings(context, 403);
                            }
                        });

                        final android.support.v7.app.AlertDialog d = builder.create();

                        d.show();
                    }
                }

            }
        }

        return true;
    }

    /**
     * Each result moves to the next step: 401 and 402 lead to location, 403 to overlay, then
     * battery optimisation. Codes 400, 403 and 404 end setup.
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // grantResults is never read, because each step re-checks the actual state through
        // isPermissionGranted. That lets onActivityResult reuse this method with empty arrays.
        switch (requestCode) {

            case 400: {
                // If overlay is still missing it is asked for again and the method returns without
                // marking setup done, so setup stays unfinished until a later result finds it
                // granted.
                if(isPermissionGranted(this, Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                    requestPermission(this, Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                } else {
                    requestPermission(this, Manifest.permission.SYSTEM_ALERT_WINDOW);

                    return;
                }
                SharedPreferences.Editor permissionsEditor = PreferenceEditors.getPermissionsEditor(this);
                // commit() writes synchronously, so the flag under the key onCreate checks is
                // stored before the next screen starts.
                permissionsEditor.putBoolean("PERMISSIONS_FIRST_TIME", true).commit();

                // API 26 and later get the pref_ads_oreo defaults. readAgain is false, so the
                // defaults are applied only once and never overwrite values already set.
                if(Build.VERSION.SDK_INT >= 26) {
                    PreferenceManager.setDefaultValues(this, R.xml.pref_ads_oreo, false);
                } else {
                    PreferenceManager.setDefaultValues(this, R.xml.pref_ads, false);
                }

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                int theme = Integer.parseInt(preferences.getString("theme_colors", "0"));

                Class<?> intentClass = theme == 0 ? SelectThemeActivity.class : MainActivity.class;

                startActivity(new Intent(this, intentClass));
                finish();
                break;
            }

            // The battery step finishes setup whatever the user chose there, without re-checking
            // anything.
            case 404: {

                SharedPreferences.Editor permissionsEditor = PreferenceEditors.getPermissionsEditor(this);
                permissionsEditor.putBoolean("PERMISSIONS_FIRST_TIME", true).commit();

                if(Build.VERSION.SDK_INT >= 26) {
                    PreferenceManager.setDefaultValues(this, R.xml.pref_ads_oreo, false);
                } else {
                    PreferenceManager.setDefaultValues(this, R.xml.pref_ads, false);
                }

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                int theme = Integer.parseInt(preferences.getString("theme_colors", "0"));

                Class<?> intentClass = theme == 0 ? SelectThemeActivity.class : MainActivity.class;

                startActivity(new Intent(this, intentClass));
                finish();
                break;
            }

            // Either storage answer, granted or not, moves on to location.
            case 401: {

                requestPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);

                break;
            }

            case 402: {

                requestPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);

                break;

            }

            case 403: {

                // A location result, whether from the runtime prompt or from app settings, leads
                // to overlay, following the same flow as 400.
                if(RequestPermissionsActivity.isPermissionGranted(this, Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                    requestPermission(this, Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                } else {
                    requestPermission(this, Manifest.permission.SYSTEM_ALERT_WINDOW);

                    return;
                }
                SharedPreferences.Editor permissionsEditor = PreferenceEditors.getPermissionsEditor(this);
                permissionsEditor.putBoolean("PERMISSIONS_FIRST_TIME", true).commit();

                if(Build.VERSION.SDK_INT >= 26) {
                    PreferenceManager.setDefaultValues(this, R.xml.pref_ads_oreo, false);
                } else {
                    PreferenceManager.setDefaultValues(this, R.xml.pref_ads, false);
                }

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                int theme = Integer.parseInt(preferences.getString("theme_colors", "0"));

                Class<?> intentClass = theme == 0 ? SelectThemeActivity.class : MainActivity.class;

                startActivity(new Intent(this, intentClass));
                // No break is needed, as this is the last case.
                finish();

            }

        }
    }

    /**
     * The settings screens started for a result (overlay 400, battery 404, app settings 403) come
     * back here; their results take the same steps.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passing empty arrays works because the handler never reads them. resultCode and data are
        // ignored too, so backing out of a settings screen takes the same path as confirming it.
        onRequestPermissionsResult(requestCode, new String[0], new int[0]);
    }

    public void onBackPressed() {
        super.onBackPressed();
        // Leaving by back never continues the chain or sets the done flag.
        finish();
    }

    /**
     * Because super is not called, no fragment state is kept, and a recreated screen relies on
     * onCreate adding a new fragment.
     */
    public void onSaveInstanceState(Bundle outState) {
        // Instance state is intentionally not saved.
    }

    @Override
    public final boolean isChecked() {
        // Tells the Toggleable caller whether this screen is currently between onResume and
        // onPause.
        return this.resumed;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        this.resumed = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field is cleared only if no newer instance has replaced it in the meantime.
        if (instance == this) {
            instance = null;
        }
    }
}
