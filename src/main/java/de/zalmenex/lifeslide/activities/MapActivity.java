/*
 * Shows a map screen. onCreate makes the status bar translucent through ViewUtils, sets the layout
 * and toolbar, and adds a MapFragment. Activity results are passed straight to that fragment. The
 * resumed flag read through isChecked follows onResume and onPause.
 */
package de.zalmenex.lifeslide.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import de.zalmenex.lifeslide.R;
import de.zalmenex.lifeslide.activities.callbacks.Toggleable;
import de.zalmenex.lifeslide.activities.navigation.ThemedActivity;
import de.zalmenex.lifeslide.core.ViewUtils;
import de.zalmenex.lifeslide.fragments.MapFragment;

/**
 * Activity to show a map within the app. Uses {@link MapFragment}
 *
 */
public class MapActivity
        extends ThemedActivity
        implements Toggleable {

    /**
     * Points at the most recently created instance and is assigned only in onCreate.
     */
    public static MapActivity instance;

    private boolean resumed;

    private Toolbar toolbar;
    private Fragment fragment;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        ViewUtils.setTranslucentStatus(this.getWindow(), true);

        this.setContentView(R.layout.activity_map);
        this.toolbar = (Toolbar) this.findViewById(R.id.toolbar);

        this.setSupportActionBar(this.toolbar);
        this.getSupportActionBar().setTitle(R.string.activity_map_title);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.fragment = new MapFragment();
        this.getSupportFragmentManager().beginTransaction()
                .a(this.fragment)
                .commit();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Skips the default state saving.
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the fragment whatever its requestCode, and super is not called. The
        // fragment is set in onCreate, which runs before any result is delivered.
        this.fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar up arrow closes the screen instead of navigating to a parent
                // activity.
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    @Override
    public final boolean isChecked() {
        // False before the first onResume, then true from each onResume until the next onPause.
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
}
