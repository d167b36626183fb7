/*
 * Inflates its layout with a toolbar whose progress bar starts visible and which shows an up
 * arrow, then adds a new ThirdPartyHistoryFragment. The fragment reports through ResultCallbacks:
 * onRefresh hides the progress bar, onCancel shows it, and onResult sets the title. It also
 * reports through ShowcaseCallbacks, which keep showcaseActive for it to read.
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
import de.zalmenex.lifeslide.activities.callbacks.ShowcaseCallbacks;
import de.zalmenex.lifeslide.activities.navigation.ThemedActivity;
import de.zalmenex.lifeslide.fragments.ThirdPartyHistoryFragment;

/**
 * The history of the third-party offers' earnings, opened from the third-party page. Hosts
 * {@link ThirdPartyHistoryFragment}, whose help showcase it tracks.
 */
public class ThirdPartyHistoryActivity
        extends ThemedActivity
        implements ResultCallbacks, ShowcaseCallbacks {

    private ProgressBar progressBar;
    private Toolbar toolbar;
    private Fragment fragment;
    /**
     * Set while the help showcase is shown; the fragment loads nothing meanwhile.
     */
    private boolean showcaseActive;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_third_party_history);
        this.toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.progressBar = (ProgressBar) this.findViewById(R.id.toolbar_progress_bar);
        // Visible while the fragment loads; onRefresh hides it.
        this.progressBar.setVisibility(View.VISIBLE);

        this.setSupportActionBar(this.toolbar);
        // The up arrow's tap arrives as android.R.id.home in onOptionsItemSelected.
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.fragment = new ThirdPartyHistoryFragment();
        this.getSupportFragmentManager().beginTransaction()
                .a(this.fragment)
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up only closes this screen, going back to whichever screen opened it.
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
                // Because this is posted, a fragment reporting from a background load can call
                // onRefresh; progressBar has been set in onCreate by then.
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public final void onCancel() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows the bar again, for example when a new load starts.
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public final void onResult(String title) {
        // Not posted like onRefresh and onCancel, so it must be called on the UI thread.
        this.getSupportActionBar().setTitle(title);
    }

    @Override
    public final boolean isShowcaseActive() {
        // Starts false; only the two callbacks below change it.
        return this.showcaseActive;
    }

    @Override
    public final void onShowcaseCompleted() {
        this.showcaseActive = true;
    }

    @Override
    public final void onShowcaseSkipped() {
        this.showcaseActive = false;
    }
}
