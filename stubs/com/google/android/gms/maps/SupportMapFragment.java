/*
 * Stand-in for Google Maps' SupportMapFragment (play-services-maps, not on Maven Central as a JAR): a support
 * Fragment whose view is a plain, land-coloured view with no map drawn on it. Its map is handed to the callbacks
 * of getMapAsync on the main looper; a tap on the view goes to the map (see GoogleMap), and the my-location button
 * in its top corner shows once the map's my-location layer is on.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
    private static final int LAND_COLOR = 0xFFE8E4D8;
    private static final int BUTTON_COLOR = 0xFF4285F4;

    private final GoogleMap map = new GoogleMap();
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final float density = getResources().getDisplayMetrics().density;
        FrameLayout view = new FrameLayout(getContext());
        view.setBackgroundColor(LAND_COLOR);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    map.tap(event.getX() - v.getWidth() / 2f, event.getY() - v.getHeight() / 2f, density);
                }
                // Every touch is consumed, but only a lift counts, and it counts as a tap even at
                // the end of a drag. The view never pans or zooms the camera as the library's map
                // does.
                return true;
            }
        });

        View button = new View(getContext());
        button.setBackgroundColor(BUTTON_COLOR);
        button.setVisibility(map.myLocationEnabled ? View.VISIBLE : View.GONE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                map.clickMyLocationButton();
            }
        });
        int size = (int) (40 * density);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END);
        params.setMargins(size / 4, size / 4, size / 4, size / 4);
        view.addView(button, params);
        map.myLocationButton = button;
        return view;
    }

    /**
     * Works from any thread, unlike the library's, which throws IllegalStateException when called
     * off the main thread.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
