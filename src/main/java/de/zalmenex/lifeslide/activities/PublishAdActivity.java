/*
 * Hosts the ad-publishing form. onCreate sets up a translucent status bar, the toolbar and its
 * progress bar, then adds a PublishAdFragment. The publishing flag is set by onShowcaseCompleted,
 * cleared by onShowcaseSkipped and reported by isShowcaseActive, and while it is set the back
 * button does nothing. onRefresh and onCancel turn the toolbar progress bar off and on from any
 * thread, and isChecked reports whether the activity is resumed.
 */
package de.zalmenex.lifeslide.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import de.zalmenex.lifeslide.R;
import de.zalmenex.lifeslide.activities.callbacks.ResultCallbacks;
import de.zalmenex.lifeslide.activities.callbacks.ShowcaseCallbacks;
import de.zalmenex.lifeslide.activities.callbacks.Toggleable;
import de.zalmenex.lifeslide.activities.navigation.ThemedActivity;
import de.zalmenex.lifeslide.core.ViewUtils;
import de.zalmenex.lifeslide.fragments.PublishAdFragment;

/**
 * Activity to publish an ad. Hosts {@link PublishAdFragment}; back navigation is
 * blocked while publishing is in progress.
 *
 */
public class PublishAdActivity
        extends ThemedActivity
        implements ShowcaseCallbacks, ResultCallbacks, Toggleable {

    /**
     * Most recently created instance, assigned in onCreate.
     */
    public static PublishAdActivity instance;

    private boolean resumed;
    /**
     * Starts false, so back works until onShowcaseCompleted runs.
     */
    private boolean publishing;

    private ProgressBar progressBar;
    private Toolbar toolbar;
    private Fragment fragment;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        ViewUtils.setTranslucentStatus(this.getWindow(), true);

        this.setContentView(R.layout.activity_publish_ad);
        this.toolbar = (Toolbar) this.findViewById(R.id.toolbar);

        this.setSupportActionBar(this.toolbar);
        this.getSupportActionBar().setTitle(R.string.activity_publish_ad_create_your_ad);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Unlike the referral screen, the bar keeps the visibility its layout gives it until a
        // callback changes it.
        this.progressBar = (ProgressBar) this.findViewById(R.id.toolbar_progress_bar);

        this.fragment = new PublishAdFragment();
        this.getSupportFragmentManager().beginTransaction()
                .a(this.fragment)
                .commit();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Skips the default state saving.
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are passed to the fragment without checking requestCode and without calling
        // super.
        this.fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow does not check publishing, so it closes the screen even while back
                // is blocked.
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored completely while publishing is true. Otherwise the default handling runs
        // and finish is called.
        if (!this.publishing) {
            super.onBackPressed();
            this.finish();
        }
    }

    @Override
    public final boolean isShowcaseActive() {
        return this.publishing;
    }

    @Override
    public final void onShowcaseCompleted() {
        this.publishing = true;
    }

    @Override
    public final void onShowcaseSkipped() {
        this.publishing = false;
    }

    @Override
    public final void onRefresh() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setProgressVisibility(View.GONE);
            }
        });
    }

    /**
     * The body is empty, so a title sent through this callback leaves the toolbar unchanged.
     */
    @Override
    public final void onResult(String title) {
    }

    @Override
    public final void onCancel() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setProgressVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Shared by onRefresh and onCancel. It changes the view directly, so it has to run on the main
     * thread, which their runOnUiThread wrappers ensure.
     */
    protected final void setProgressVisibility(int visibility) {
        this.progressBar.setVisibility(visibility);
    }

    @Override
    public final boolean isChecked() {
        // True between onResume and onPause, false before the first onResume.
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
