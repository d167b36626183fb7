/*
 * Shows the blank lockscreen layout, with no state, listeners or data loading of its own.
 */
package de.zalmenex.lifeslide.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.zalmenex.lifeslide.R;

public final class LockscreenFragment extends android.support.v4.app.Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_lockscreen_blank, container, false);

        return rootView;
    }
}
