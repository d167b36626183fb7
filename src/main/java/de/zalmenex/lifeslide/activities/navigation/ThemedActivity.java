/*
 * Applies the dark or light app style in onCreate and restarts the activity when the stored theme
 * preference changes. The applied theme number sits in a static field shared by all instances, and
 * onActivityResult compares it with the "theme_colors" preference after request 700 returns
 * RESULT_OK.
 */
package de.zalmenex.lifeslide.activities.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatDelegate;

import de.zalmenex.lifeslide.R;

public class ThemedActivity extends android.support.v7.app.AppCompatActivity {
    private static int currentTheme = 1;
    /**
     * Stays -1 to read the preference; any other value is used directly as the theme number.
     */
    public int themeOverride = -1;

    public ThemedActivity() {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    // Uses the dark theme instead of the stored preference
    public ThemedActivity(byte marker) {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        themeOverride = 2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A stored string that is not numeric makes Integer.parseInt throw NumberFormatException.
        currentTheme = themeOverride != -1 ? themeOverride : Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("theme_colors", "1"));
        // Only 2 selects dark; 1 or any other number, such as 3, gives light.
        if(currentTheme != 1 && currentTheme == 2) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppThemeLight);
        }
    }

    // Restarts the activity when the stored theme no longer matches the applied one
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 700 && resultCode == RESULT_OK && currentTheme != Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("theme_colors", "1"))) {
            finish();
            startActivity(new Intent(this, getClass()));
        }
    }
}
