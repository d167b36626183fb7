/*
 * Inflates activity_dashboard with a toolbar whose progress bar starts visible and which shows an
 * up arrow, then adds a new DashboardFragment. The fragment drives the toolbar through
 * ResultCallbacks: onRefresh hides the progress bar, onCancel shows it again, and onResult sets
 * the title.
 */
package de.zalmenex.lifeslide.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import de.zalmenex.lifeslide.R;
import de.zalmenex.lifeslide.activities.callbacks.ResultCallbacks;
import de.zalmenex.lifeslide.activities.navigation.ThemedActivity;
import de.zalmenex.lifeslide.fragments.DashboardFragment;

/**
 * The dashboard (the bell's notices), opened for result 42 from the main page and the bubble.
 * Hosts {@link DashboardFragment}, which sets RESULT_OK once it has loaded.
 */
public class DashboardActivity
        extends ThemedActivity
        implements ResultCallbacks {

    private ProgressBar progressBar;
    private Toolbar toolbar;
    private Fragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_dashboard);
        this.toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.progressBar = (ProgressBar) this.findViewById(R.id.toolbar_progress_bar);
        // Visible while the fragment loads; onRefresh hides it.
        this.progressBar.setVisibility(View.VISIBLE);

        this.setSupportActionBar(this.toolbar);
        // The up arrow's tap arrives as android.R.id.home in onOptionsItemSelected.
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.fragment = new DashboardFragment();
        this.getSupportFragmentManager().beginTransaction()
                .a(this.fragment)
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up only finishes, going back to whichever screen started this one and handing it
                // the result, rather than moving to a parent screen.
                this.finish();
                return true;
        }
        // Every other item gets the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posted to the UI thread so callers on any thread can use it.
     */
    @Override
    public final void onRefresh() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public final void onCancel() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows the bar again, as during the first load.
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public final void onResult(String title) {
        // Not posted to the UI thread like the two above, so it must be called there.
        this.getSupportActionBar().setTitle(title);
    }
}
