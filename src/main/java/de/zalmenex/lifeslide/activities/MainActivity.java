/*
 * Sets up the toolbar, its progress bar and the drawer, and records itself in instance. It then
 * opens the section named by the "open" extra when that section has no drawer item, and starts
 * LockService. Titles come in through onResult, and the ShowcaseCallbacks keep showcaseActive up
 * to date.
 */
package de.zalmenex.lifeslide.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ProgressBar;

import de.zalmenex.lifeslide.R;
import de.zalmenex.lifeslide.activities.callbacks.ShowcaseCallbacks;
import de.zalmenex.lifeslide.activities.navigation.NavigationActivity;
import de.zalmenex.lifeslide.services.LockService;

/**
 * The main screen: the toolbar with its progress bar and the navigation drawer, whose sections
 * (NavigationActivity) are the app's pages. The fragments reach it through instance.
 */
public class MainActivity extends NavigationActivity implements ShowcaseCallbacks {

    /**
     * Set in onCreate to the most recently created instance; nothing in this class resets it.
     */
    public static MainActivity instance;

    /**
     * Set while a showcase is shown (onShowcaseCompleted) until it is dismissed
     * (onShowcaseSkipped).
     */
    private boolean showcaseActive;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        this.setContentView(R.layout.activity_main);
        // Both are assigned before setupNavigationDrawer, which reads them.
        this.toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.setSupportActionBar(this.toolbar);
        this.progressBar = (ProgressBar) this.findViewById(R.id.toolbar_progress_bar);

        setupNavigationDrawer();
        // The sections without a drawer item (4 to 7), such as the lock page's offers (5), open directly.
        int open = getIntent().getIntExtra("open", 0);
        // A missing extra gives 0, so nothing is selected here. For example, 5 selects section 5,
        // while 3 or 8 is ignored.
        if (open >= 4 && open <= 7) {
            selectDrawerItem(open);
        }

        // The lock-screen service runs from here on; it restarts itself through WakeUpLifeSlide.
        startService(new Intent(this, LockService.class));
    }

    /**
     * The sections report their title here.
     */
    @Override
    public final void onResult(String title) {
        // Not posted, so the sections must call it on the UI thread.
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
