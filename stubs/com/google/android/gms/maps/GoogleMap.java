/*
 * Stand-in for Google Maps' GoogleMap (play-services-maps, not on Maven Central as a JAR). No renderer: the map
 * keeps its markers, its camera and the listeners its delegate registers, and its SupportMapFragment's plain
 * view hands taps to it. A tap on a marker goes to the marker listener (c), any other tap to the map-click
 * listeners (OnMapClickListener with the point tapped, found by a Web Mercator projection around the camera, and
 * a_2). Names the code calls that stay obfuscated: the field a is the map's delegate (b() a map setting with
 * nothing to show, c() the my-location layer, a(j) and a(l) the other two listeners); c is a marker listener and
 * a_2 a map-tap listener without the point.
 */
package com.google.android.gms.maps;

import android.os.RemoteException;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class GoogleMap {
    /** How near (in dp) to a marker's point a tap hits the marker. */
    private static final float MARKER_RADIUS = 24f;

    public final Delegate a = new Delegate();

    private final UiSettings uiSettings = new UiSettings();
    private final ArrayList<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f, 0f);
    private j markerListener;
    private k myLocationButtonListener;
    private l mapTapListener;
    private m mapClickListener;
    boolean myLocationEnabled;
    View myLocationButton;

    GoogleMap() {
    }

    /** Takes every marker off the map. */
    public void clear() {
        markers.clear();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.applyTo(camera);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /** A tap x, y pixels right of and below the middle of the map's view. */
    void tap(float x, float y, float density) {
        // A marker is hit anywhere inside a fixed 24 dp circle around its point, not by the bounds
        // of its icon as in the library, and this projection leaves out the camera's tilt, which
        // the library's takes into account.
        double scale = 256 * density * Math.pow(2, camera.zoom);
        double centreX = toX(camera.target, scale);
        double centreY = toY(camera.target, scale);
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            double dx = toX(marker.getPosition(), scale) - centreX - x;
            double dy = toY(marker.getPosition(), scale) - centreY - y;
            if (Math.hypot(dx, dy) <= MARKER_RADIUS * density) {
                if (markerListener != null) {
                    markerListener.listener.a(marker);
                }
                return;
            }
        }
        // Offsets from the camera's target, so that a tap in the middle gives the target itself.
        LatLng point = new LatLng(camera.target.latitude + toLatitude(centreY + y, scale) - toLatitude(centreY, scale),
                camera.target.longitude + x / scale * 360);
        if (mapClickListener != null) {
            mapClickListener.listener.onMapClick(point);
        }
        if (mapTapListener != null) {
            mapTapListener.listener.a();
        }
    }

    void clickMyLocationButton() {
        if (myLocationButtonListener != null) {
            // The returned boolean is ignored and the camera never moves, whereas in the library
            // false lets the map centre itself on the user's location.
            myLocationButtonListener.listener.onMyLocationButtonClick();
        }
    }

    private static double toX(LatLng point, double scale) {
        return (point.longitude + 180) / 360 * scale;
    }

    private static double toLatitude(double y, double scale) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / scale))));
    }

    private static double toY(LatLng point, double scale) {
        double latitude = Math.toRadians(point.latitude);
        return (1 - Math.log(Math.tan(latitude) + 1 / Math.cos(latitude)) / Math.PI) / 2 * scale;
    }

    public final class Delegate {
        Delegate() {
        }

        public void b() throws RemoteException {
        }

        /** Turns the my-location layer on, which shows its button on the map's view. */
        public void c() throws RemoteException {
            // No location permission is checked here, whereas the library's map throws
            // SecurityException when its my-location layer is turned on without one.
            myLocationEnabled = true;
            if (myLocationButton != null) {
                myLocationButton.setVisibility(View.VISIBLE);
            }
        }

        public void a(j listener) throws RemoteException {
            markerListener = listener;
        }

        public void setOnMyLocationButtonClickListener(k listener) throws RemoteException {
            myLocationButtonListener = listener;
        }

        public void a(l listener) throws RemoteException {
            mapTapListener = listener;
        }

        public void setOnMapClickListener(m listener) throws RemoteException {
            mapClickListener = listener;
        }
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface c {
        void a(Marker marker);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface a_2 {
        void a();
    }
}
