/*
 * Hosts SelectThemeFragment as an AppCompat screen that closes on the toolbar home button or back,
 * publishes itself through a static instance field, and reports through isChecked whether it is
 * resumed.
 */
package de.zalmenex.lifeslide.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import de.zalmenex.lifeslide.R;
import de.zalmenex.lifeslide.activities.callbacks.Toggleable;
import de.zalmenex.lifeslide.fragments.SelectThemeFragment;

public class SelectThemeActivity extends AppCompatActivity implements Toggleable {

    /**
     * Holds the most recently created instance. It stays null until the first onCreate and is
     * cleared again when that instance is destroyed.
     */
    public static SelectThemeActivity instance = null;

    private Fragment fragment;
    private boolean resumed;

    public SelectThemeActivity() {
        // Enabled in the constructor so vector drawables referenced from resources can be inflated
        // before onCreate sets the layout.
        android.support.v7.app.AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        setContentView(R.layout.activity_select_theme);

        this.fragment = new SelectThemeFragment();
        this.getSupportFragmentManager().beginTransaction().a(this.fragment).commit();

    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar home arrow just closes this screen instead of navigating to a parent.
        if(id == android.R.id.home) {
            this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Without the super call no fragment state is stored, so recreation relies on onCreate adding
     * a new SelectThemeFragment.
     */
    public void onSaveInstanceState(Bundle outState) {
        // Instance state is intentionally not saved.
    }

    @Override
    public final boolean isChecked() {
        // True only between onResume and onPause.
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
        // Cleared only if still this instance, so a newer screen's reference is not wiped.
        if (instance == this) {
            instance = null;
        }
    }


}
