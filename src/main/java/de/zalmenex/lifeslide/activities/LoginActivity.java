/*
 * Inflates activity_login and adds a new LoginFragment, keeping it in a field. After onCreate has
 * finished and the fragment's views exist, onPostCreate calls the fragment's onAction through
 * ActionListener. The ResultCallbacks do nothing, and the ShowcaseCallbacks keep showcaseActive
 * for the fragments to read.
 */
package de.zalmenex.lifeslide.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.zalmenex.lifeslide.R;
import de.zalmenex.lifeslide.activities.callbacks.ResultCallbacks;
import de.zalmenex.lifeslide.activities.callbacks.ShowcaseCallbacks;
import de.zalmenex.lifeslide.activities.navigation.ThemedActivity;
import de.zalmenex.lifeslide.callbacks.ActionListener;
import de.zalmenex.lifeslide.fragments.LoginFragment;

/**
 * The launcher: hosts {@link LoginFragment}, and the RegisterFragment it opens, in fragment_frame.
 * A URL-encoded "username" extra is filled into the form through the fragment's onAction.
 */
public class LoginActivity
        extends ThemedActivity
        implements ResultCallbacks, ShowcaseCallbacks {

    private Fragment fragment;
    /**
     * Set while a help showcase is shown until it is dismissed.
     */
    private boolean showcaseActive;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_login);

        this.fragment = new LoginFragment();
        this.getSupportFragmentManager().beginTransaction()
                .a(this.fragment)
                .commit();
    }

    /**
     * Runs once the fragment's form exists.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // The cast below needs the fragment to implement ActionListener; if it doesn't, the screen
        // fails with a ClassCastException at start.
        super.onPostCreate(savedInstanceState);
        ((ActionListener) this.fragment).onAction();
    }

    /**
     * This screen has no progress bar or title, so the fragments' reports change nothing.
     */
    @Override
    public final void onRefresh() {
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onResult(String result) {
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
