/*
 * Hosts the referral-management screen. onCreate sets the layout and toolbar, shows the toolbar
 * progress bar and adds a ManageReferralFragment through the fragment manager. The ResultCallbacks
 * methods hide or show that progress bar and replace the toolbar title. The Toggleable method
 * reports whether the activity is currently resumed.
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
import de.zalmenex.lifeslide.activities.callbacks.Toggleable;
import de.zalmenex.lifeslide.activities.navigation.ThemedActivity;
import de.zalmenex.lifeslide.fragments.ManageReferralFragment;

public class ManageReferralActivity
        extends ThemedActivity
        implements ResultCallbacks, Toggleable {

	/**
	 * Set to the most recently created instance in onCreate and never cleared in this class.
	 */
	public static ManageReferralActivity instance;
	
	/**
	 * True only between onResume and onPause; read through isChecked.
	 */
	private boolean resumed;
	
	private ProgressBar progressBar;
	private Toolbar toolbar;
	private Fragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        this.setContentView(R.layout.activity_manage_referral);
        this.toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.progressBar = (ProgressBar) this.findViewById(R.id.toolbar_progress_bar);
        // The bar starts visible, so the screen shows loading until onRefresh hides it.
        this.progressBar.setVisibility(View.VISIBLE);

        this.setSupportActionBar(this.toolbar);
        this.getSupportActionBar().setTitle(R.string.activity_manage_referral_manage_referral);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.fragment = new ManageReferralFragment();
        this.getSupportFragmentManager().beginTransaction()
                .a(this.fragment)
                .commit();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Skips the default state saving.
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    @Override
    public final void onRefresh() {
        // runOnUiThread lets this be called from any thread, while the visibility change itself
        // always happens on the main thread.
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
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public final void onResult(String title) {
        // Unlike the other two callbacks this changes the action bar directly without posting to
        // the main thread, so the caller has to be on it.
        this.getSupportActionBar().setTitle(title);
    }

	@Override
	public final boolean isChecked() {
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
