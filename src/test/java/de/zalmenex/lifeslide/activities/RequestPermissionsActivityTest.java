/*
 * Drives the permission setup screen under Robolectric and answers each system request by hand,
 * since no real prompt appears. A click on next requests storage, and the storage answer leads to
 * a location request. The location answer leads to the overlay dialog, whose settings result ends
 * the setup. The first test walks that whole path and then checks the stored flags and the
 * hand-off to theme selection. The others check that the read storage answer also advances, that a
 * refused overlay asks again, and that a finished setup with a theme stored goes straight to Main.
 */
package de.zalmenex.lifeslide.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.ImageView;

import de.zalmenex.lifeslide.R;
import de.zalmenex.lifeslide.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class RequestPermissionsActivityTest {

    @Test
    public void nextWalksTheStepsAndTheOverlayResultEndsTheSetup() {
        RequestPermissionsActivity activity = Robolectric.buildActivity(RequestPermissionsActivity.class).setup().get();
        // Runs the work posted during setup so the step list and its icons exist before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity shadow = shadowOf(activity);
        for (String title : new String[]{"Storage", "Location", "Draw over other apps"}) {
            assertNotNull(title, Screens.text(activity.getWindow().getDecorView(), title));
        }
        ImageView icon = activity.findViewById(R.id.icon);
        // Before any request is answered, the first step shows the red storage drawable.
        assertEquals(R.drawable.ic_permission_write_external_storage_red, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // storage, then location, as the system answers each request
        activity.findViewById(R.id.next).performClick();
        // The first click asks for write storage under request code 401, which the test must echo
        // back in the result below.
        assertEquals(401, shadow.getLastRequestedPermission().requestCode);
        // Granting in the shadow application as well makes a later permission check agree with the
        // GRANTED result passed next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(401, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
            new int[]{PackageManager.PERMISSION_GRANTED});
        // Answering code 401 makes the activity move on and request fine location.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadow.getLastRequestedPermission().requestedPermissions[0]);
        // Location is denied here, and the overlay step still follows, so a denial does not stop
        // the walk.
        activity.onRequestPermissionsResult(403, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
            new int[]{PackageManager.PERMISSION_DENIED});

        // the overlay: its dialog opens the setting, whose result comes back to the activity
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button leads to the overlay setting, and the looper is idled so that start
        // is recorded.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent setting = shadow.getNextStartedActivityForResult().intent;
        // The storage and location requests were also started for result as
        // ACTION_REQUEST_PERMISSIONS intents and are still queued, so they are skipped to reach
        // the settings intent.
        while (setting.getAction().equals(PackageManager.ACTION_REQUEST_PERMISSIONS)) {
            setting = shadow.getNextStartedActivityForResult().intent;
        }
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, setting.getAction());
        // Overlays are allowed before the result is delivered, so the activity's check on return
        // finds the permission granted.
        ShadowSettings.setCanDrawOverlays(true);
        shadow.receiveResult(setting, Activity.RESULT_OK, null);

        // Finishing the setup sets PERMISSIONS_FIRST_TIME and turns on ads_lifeslide, then starts
        // theme selection and finishes.
        assertTrue(activity.getSharedPreferences("LifeSlidePermissionsPreferences", 0).getBoolean("PERMISSIONS_FIRST_TIME", false));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("ads_lifeslide", false));
        assertEquals(SelectThemeActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** The read storage result moves on to location, as the write storage one does. */
    @Test
    public void theReadStorageResultMovesOnToLocation() {
        RequestPermissionsActivity activity = Robolectric.buildActivity(RequestPermissionsActivity.class).setup().get();
        activity.onRequestPermissionsResult(402, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
            new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    /** Without the overlay the result asks again; once set up, the screen opens Main directly when a theme is chosen. */
    @Test
    public void theOverlayStepRepeatsUntilGrantedAndADoneSetupIsSkipped() {
        RequestPermissionsActivity activity = Robolectric.buildActivity(RequestPermissionsActivity.class).setup().get();
        // Code 400 is the overlay result, and with overlays still off, a cancel shows the dialog
        // again and keeps the activity open.
        activity.onActivityResult(400, Activity.RESULT_CANCELED, null);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(!activity.isFinishing());

        // These three writes happen before the second instance is built so that it sees a stored
        // theme, a finished setup and overlays allowed.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("theme_colors", "1").commit();
        activity.getSharedPreferences("LifeSlidePermissionsPreferences", 0).edit().putBoolean("PERMISSIONS_FIRST_TIME", true).commit();
        ShadowSettings.setCanDrawOverlays(true);
        RequestPermissionsActivity again = Robolectric.buildActivity(RequestPermissionsActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}
