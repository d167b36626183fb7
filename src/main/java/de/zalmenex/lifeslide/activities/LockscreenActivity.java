/*
 * Builds its layout in code, as a bare FrameLayout with the id fragment_frame, then adds a new
 * LockscreenFragment2.
 */
package de.zalmenex.lifeslide.activities;

import android.os.Bundle;
import android.widget.FrameLayout;

import de.zalmenex.lifeslide.R;
import de.zalmenex.lifeslide.activities.navigation.ThemedActivity;
import de.zalmenex.lifeslide.fragments.LockscreenFragment2;

/**
 * The lock-screen page, which LockService opens when the screen goes off. Hosts
 * {@link LockscreenFragment2}, which loads its ad when the screen comes on and closes it on unlock.
 */
public class LockscreenActivity extends ThemedActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout frame = new FrameLayout(this);
        // No layout file is inflated here, so the id is set by hand for code that looks the frame
        // up as fragment_frame.
        frame.setId(R.id.fragment_frame);
        this.setContentView(frame);

        this.getSupportFragmentManager().beginTransaction()
                .a(new LockscreenFragment2())
                .commit();
    }
}
