/*
 * Lets the user choose one point on a map, by typed address, map tap, marker callback or last
 * known device location. The map arrives asynchronously in onMapReady, and the location client
 * connects in onStart, so either can be ready first; both onMapReady and onConnected (or a later
 * onResume) try moving to the last location. Search, tap and location results all go through
 * showLocation, which keeps selectedLocation, the single marker, the street field and the camera
 * in step. The locate button publishes selectedLocation to PublishAdFragment and finishes the host
 * activity.
 */
package de.zalmenex.lifeslide.fragments;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import de.zalmenex.lifeslide.R;
import de.zalmenex.lifeslide.activities.RequestPermissionsActivity;
import de.zalmenex.lifeslide.core.ImageUtils;
import http.ApiClient;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * Map screen for picking one point by searching text, tapping the map, or using the last known
 * device location. The chosen point is handed back through PublishAdFragment.selectedPosition when
 * the user confirms.
 */
public final class MapFragment extends Fragment
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback {
    /**
     * Used both ways: its text is forward-geocoded on search, and reverse geocoding of a chosen
     * point overwrites it.
     */
    private EditText streetField;
    /**
     * Point that the locate button hands back; null until showLocation or the marker callback sets
     * it.
     */
    private LatLng selectedLocation;
    /**
     * Connected in onStart and disconnected in onStop; getLastLocation is only called after
     * isConnected or onConnected.
     */
    private GoogleApiClient googleApiClient;

    private SupportMapFragment mapFragment;
    private ImageView searchButton;
    private FancyButton locateButton;

    /**
     * Null until onMapReady; showLocation checks this before touching the map.
     */
    private GoogleMap map;

    private Geocoder geocoder;
    private ApiClient apiClient;
    private Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map, container, false);

        activity = getActivity();

        apiClient = ApiClient.getInstance(getContext(),
                "https://api.backend.example/");

        // Built only once per fragment instance, so a recreated view keeps the same client that
        // onStart and onStop connect and disconnect.
        if (googleApiClient == null) {
            // Instantiate the googleApiClient.
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(getContext());
            com.google.android.gms.common.api.internal.LifecycleActivity lifecycleActivity =
                    new com.google.android.gms.common.api.internal.LifecycleActivity(getActivity());
            com.google.android.gms.common.internal.Preconditions.checkArgument(true, "clientId must be non-negative");
            // Client id 0, connection failures are reported to this fragment.
            builder.clientId = 0;
            builder.connectionFailedListener = this;
            builder.lifecycleActivity = lifecycleActivity;
            googleApiClient = builder.addConnectionCallbacks(this)
                    .addApi(LocationServices.API)
                    .build();
        }

        // Addresses written into the street field come back in the device's default language.
        geocoder = new Geocoder(getContext(), Locale.getDefault());
        // Precondition: fragment_map must hold a SupportMapFragment under R.id.map, or this cast
        // or the next call fails.
        mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        // Map setup continues in onMapReady. Until then map is null and showLocation does nothing.
        mapFragment.getMapAsync(this);
        streetField = (EditText) view.findViewById(R.id.street);

        searchButton = (ImageView) view.findViewById(R.id.search);
        locateButton = (FancyButton) view.findViewById(R.id.loc);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blank input does no lookup and leaves the map unchanged.
                if (streetField.getText().toString().isEmpty())
                    return;

                try {
                    // At most one match is asked for; a lookup with no match gives an empty list,
                    // so get(0) throws into the catch below and the map stays as it was.
                    List<Address> addresses = geocoder.getFromLocationName(streetField.getText().toString(), 1);

                    if (addresses != null) {
                        Address address = addresses.get(0);
                        showLocation(new LatLng(address.getLatitude(), address.getLongitude()));
                    }
                } catch (Exception e) {
                    // Geocoder IOExceptions also end here; the user sees no message.
                    e.printStackTrace();
                }
            }
        });

        locateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Static handoff; it is null if the user confirms before choosing any point.
                PublishAdFragment.selectedPosition = selectedLocation;
                getActivity().finish();
            }
        });

        return view;
    }

    private void moveToLastKnownLocation() {
        // Returns null when the fused provider has no cached fix, in which case the map does not
        // move.
        Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

        if (location != null) {
            showLocation(new LatLng(location.getLatitude(), location.getLongitude()));
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Without fine location, the permission is requested and the move skipped; once it is
        // granted, onResume retries while the client is connected.
        if (!RequestPermissionsActivity.isPermissionGranted(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            RequestPermissionsActivity.requestPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
            return;
        }
        moveToLastKnownLocation();
    }

    /**
     * Suspension leaves the map and selection as they are.
     */
    @Override
    public void onConnectionSuspended(int i) {
    }

    /**
     * A failed connection only means no last-location moves; searching and tapping still work.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    private void fillAddress(LatLng latLng) {
        if (latLng != null) {
            try {
                // Synchronous lookup of at most one address on the calling thread.
                List<Address> addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);

                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);

                    StringBuilder addressStr = new StringBuilder();

                    for (int line = 0; line <= address.getMaxAddressLineIndex(); line++) {
                        addressStr.append(address.getAddressLine(line));
                        addressStr.append(" ");
                    }

                    streetField.setText(addressStr.toString());
                } else {
                    // No address found clears the field so it never shows text for a previous
                    // point.
                    streetField.setText("");
                }

            } catch (IOException e) {
                // A failed lookup leaves the field's old text in place.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored first so the listeners below and showLocation can use it.
        this.map = googleMap;

        try {
            map.a.b();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }

        com.google.android.gms.maps.UiSettings settings = map.getUiSettings();
        try {
            settings.a.a();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }

        // The callback copies the marker's position into the street field and selectedLocation
        // without redrawing, so that position is what the locate button returns.
        GoogleMap.c markerListener = new GoogleMap.c() {
            @Override
            public void a(com.google.android.gms.maps.model.Marker marker) {
                fillAddress(marker.getPosition());
                selectedLocation = marker.getPosition();
            }
        };
        try {
            map.a.a(new com.google.android.gms.maps.j(markerListener));
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }

        // A tap replaces the marker with one at the tapped point.
        GoogleMap.OnMapClickListener mapListener = new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                showLocation(latLng);
            }
        };
        try {
            map.a.setOnMapClickListener(new com.google.android.gms.maps.m(mapListener));
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }

        // My-location features are set up only if permission is already granted when the map
        // becomes ready.
        if (RequestPermissionsActivity.isPermissionGranted(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            try {
                map.a.c();
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }

            GoogleMap.OnMyLocationButtonClickListener locationListener = new GoogleMap.OnMyLocationButtonClickListener() {
                @Override
                public boolean onMyLocationButtonClick() {
                    moveToLastKnownLocation();
                    // Returning false does not consume the click, so the map's default move to the
                    // user's location also runs.
                    return false;
                }
            };
            try {
                map.a.setOnMyLocationButtonClickListener(new com.google.android.gms.maps.k(locationListener));
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }

            // A client that connected before the map was ready could not move it then.
            if (googleApiClient.isConnected())
                moveToLastKnownLocation();
        }
    }

    /**
     * Does nothing until onMapReady has run. The selection is updated first, then the marker is
     * drawn, the address filled in and the camera moved.
     */
    private void showLocation(LatLng location) {
        if (map == null)
            return;
        // Clearing first keeps at most one marker on the map.
        map.clear();

        // Set before geocoding, so a failed address lookup still keeps the new selection.
        selectedLocation = location;

        Bitmap bitmap = ImageUtils.createMarkerBitmap(getContext());

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.icon = BitmapDescriptorFactory.fromBitmap(bitmap);
        markerOptions.position = new LatLng(location.latitude, location.longitude);
        // Draggable, so the marker callback set in onMapReady can change the selection afterwards.
        markerOptions.draggable = true;
        map.addMarker(markerOptions);

        // Runs the reverse geocode synchronously, so the camera moves only after it returns.
        fillAddress(location);

        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location.latitude, location.longitude)));
        CameraPosition.Builder builder = new CameraPosition.Builder();
        builder.target = new LatLng(location.latitude, location.longitude);
        builder.zoom = 17f;
        builder.tilt = 40f;
        CameraPosition cameraPosition = builder.build();
        // The final camera centres on the point at zoom 17 with a 40 degree tilt.
        map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Asks again on every resume until granted, skipping the move meanwhile.
        if (!RequestPermissionsActivity.isPermissionGranted(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            RequestPermissionsActivity.requestPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
            return;
        }

        // The first resume comes before the client has connected; onConnected moves then.
        if (googleApiClient.isConnected()) {
            moveToLastKnownLocation();
        }
    }

    @Override
    public void onStart() {
        // Connection completes later through onConnected or onConnectionFailed.
        googleApiClient.connect();
        super.onStart();
    }

    @Override
    public void onStop() {
        // Balances the connect in onStart.
        googleApiClient.disconnect();
        super.onStop();
    }

    /**
     * Empty body without calling super, so nothing is written to the bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    }
}
