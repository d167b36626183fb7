/*
 * Inflates activity_bubble, makes its toolbar the action bar, and adds a new BubbleFragment. The
 * fragment reports through ResultCallbacks: onRefresh hides the toolbar's progress bar, onCancel
 * shows it, and onResult sets the title.
 */
package de.zalmenex.lifeslide.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;

import de.zalmenex.lifeslide.R;
import de.zalmenex.lifeslide.activities.callbacks.ResultCallbacks;
import de.zalmenex.lifeslide.activities.navigation.ThemedActivity;
import de.zalmenex.lifeslide.fragments.BubbleFragment;

/**
 * The screen LockService opens on unlock and on a tap on the chat head. Hosts
 * {@link BubbleFragment}, which closes it when it leaves the foreground.
 */
public class BubbleActivity
        extends ThemedActivity
        implements ResultCallbacks {

    private ProgressBar progressBar;
    private Toolbar toolbar;
    private Fragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_bubble);
        this.toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.progressBar = (ProgressBar) this.findViewById(R.id.toolbar_progress_bar);

        this.setSupportActionBar(this.toolbar);

        // Kept in a field so that onActivityResult can pass results on to it.
        this.fragment = new BubbleFragment();
        this.getSupportFragmentManager().beginTransaction()
                .a(this.fragment)
                .commit();
    }

    /**
     * The fragment starts the dashboard through this activity (request 42), so the result is
     * handed to it here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super is not called: every result, whatever its request code, goes only to the fragment.
        this.fragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Posted to the UI thread so callers on any thread can use it.
     */
    @Override
    public final void onRefresh() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // progressBar is read when the runnable runs, after onCreate has set it.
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
        // Unlike the two callbacks above, this is not posted, so it must be called on the UI
        // thread.
        this.getSupportActionBar().setTitle(title);
    }
}
