/*
 * Sets the toolbar, the title and the up arrow, and marks the result RESULT_OK before anything can
 * close the screen. It then puts a SettingsFragment into fragment_frame through the platform
 * FragmentManager, not the support one. The fragment inflates two preference files into one list.
 */
package de.zalmenex.lifeslide.activities;

import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import de.zalmenex.lifeslide.R;
import de.zalmenex.lifeslide.activities.navigation.ThemedActivity;

/**
 * The settings screen (the drawer's request 700): the theme and the ad preferences. It always
 * answers RESULT_OK, so that the caller compares the stored theme with the applied one.
 */
public class SettingsActivity extends ThemedActivity {

    /**
     * Set in onCreate to the most recently created instance; nothing in this class resets it.
     */
    public static SettingsActivity instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        this.setContentView(R.layout.activity_settings);
        this.setSupportActionBar((Toolbar) this.findViewById(R.id.toolbar));
        this.getSupportActionBar().setTitle(R.string.main_activity_menu_item_preferences);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Set up front, so back, up and every other way out all deliver RESULT_OK.
        this.setResult(RESULT_OK);
        this.getFragmentManager().beginTransaction()
                .replace(R.id.fragment_frame, new SettingsFragment())
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The preferences of pref_settings and of the ad screen that fits the platform (the same
     * choice as the first-run setup's defaults).
     */
    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_settings);
            // Android 8.0 (API 26) and later get pref_ads_oreo, older versions pref_ads; either
            // list is appended below pref_settings.
            addPreferencesFromResource(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? R.xml.pref_ads_oreo : R.xml.pref_ads);
        }
    }
}
