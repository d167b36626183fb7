/*
 * Builds a form for publishing a location-bound banner ad, or for editing and deleting an existing
 * one when the host activity's intent carries an "ad" extra holding the ad as JSON. In create mode
 * the user swipes the banner list to choose one of three sizes, taps the banner to pick an image,
 * which is cropped to that size's aspect, and sets a radius and a map position. One of three
 * view-count buttons then posts the ad, uploads the cropped image under the returned id, and opens
 * a payment page in the browser. In edit mode only the name and URL can be sent back with a PUT,
 * and the remove button sends a DELETE. The static selectedPosition is cleared in onCreateView and
 * read by onMapReady, onResume and the publish listener. Results arrive under request codes 442
 * for the map, 400 plus the banner type (401 to 403) for the image pick, and 1 for the crop.
 */
package de.zalmenex.lifeslide.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.gson.Gson;

import de.zalmenex.lifeslide.R;
import de.zalmenex.lifeslide.activities.MapActivity;
import de.zalmenex.lifeslide.activities.RequestPermissionsActivity;
import de.zalmenex.lifeslide.activities.callbacks.ResultCallbacks;
import de.zalmenex.lifeslide.activities.callbacks.ShowcaseCallbacks;
import de.zalmenex.lifeslide.adapters.BannerAdapter;
import de.zalmenex.lifeslide.adapters.ObjectAdapters.BannerSelection;
import de.zalmenex.lifeslide.adapters.ObjectAdapters.ManageAds;
import de.zalmenex.lifeslide.core.ImageUtils;
import de.zalmenex.lifeslide.core.ToastHelper;
import de.zalmenex.lifeslide.core.ViewUtils;
import de.zalmenex.lifeslide.callbacks.ImageLoadCallback;
import http.ApiClient;
import http.ApiResponse;
import http.callbacks.ResponseCallback;
import http.requests.ApiPostRequest;
import http.requests.DeleteRequest;
import http.requests.ImageUploadRequest;
import http.requests.PutRequest;
import http.types.ResultCode;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mehdi.sakout.fancybuttons.FancyButton;

public final class PublishAdFragment extends android.support.v4.app.Fragment implements OnMapReadyCallback, ImageLoadCallback {
    /**
     * Built once when the class loads, so every instance in the process writes its crop to the
     * same cache file name.
     */
    private final static String imageFileName = "ls-ad" + System.currentTimeMillis() + ".png";
    /**
     * -1 until onImageBound stores the type of the banner the user tapped. The publish request
     * sends 1 while it is still -1.
     */
    int bannerType = -1;
    /**
     * Set only when a crop result is shown in a bound ImageView, and cleared by isImageReady. The
     * publish listener refuses to send while it is false.
     */
    boolean imageChosen = false;
    EditText nameEdit;
    EditText urlEdit;
    ImageView imageView;
    Bitmap pickedImage;
    ManageAds ad;
    ApiClient apiClient;
    SeekBar radioSeekBar;
    FancyButton removeButton;
    Activity activity;
    /**
     * Static and public, so it outlives this instance and can be set from outside. onCreateView
     * resets it to null so a new form never starts with an old position.
     */
    public static LatLng selectedPosition;
    private GoogleMap map;
    private ImageView mapIconView;
    private TextView radioLabel;
    private RelativeLayout frameViewsLayout;
    private RelativeLayout helpViewsLayout;
    private RelativeLayout helpUrlLayout;
    private FancyButton updateButton;
    private FancyButton price1000Button;
    private FancyButton price2000Button;
    private FancyButton price5000Button;

    private TextView placeholderText;

    private RecyclerView recyclerView;
    private BannerAdapter bannerAdapter;

    private File imageFile;

    /**
     * The three price buttons share this one listener and tell themselves apart by view id. Each
     * get() on the UI thread returns the same instance.
     */
    private final ThreadLocal<View.OnClickListener> clickListener = new ThreadLocal<View.OnClickListener>() {
        @Override
        protected final View.OnClickListener initialValue() {
            return new View.OnClickListener() {
                @Override
                public final void onClick(final View view) {
                    // The scheme and host are lower-cased before validation, so the field shows and
                    // sends them in lower case; the path and query keep their case.
                    final Matcher host = Pattern.compile("^([^:/?#]+://)?[^/?#]*").matcher(urlEdit.getText().toString());
                    // lookingAt() must run before group() and end() can be read. The pattern can
                    // match an empty prefix, so it succeeds on any input.
                    host.lookingAt();
                    urlEdit.setText(host.group().toLowerCase() + urlEdit.getText().toString().substring(host.end()));
                    // The checks run in order: name, image, URL, then position. The first one that
                    // fails shows its toast and stops the tap.
                    if (nameEdit.getText().toString().isEmpty()) {
                        ToastHelper.showToast(activity, R.string.fragment_publish_ad_name_mandatory);
                        return;
                    }
                    if (!imageChosen || imageView == null || pickedImage == null) {
                        ToastHelper.showToast(activity, R.string.fragment_publish_ad_image_mandatory);
                        return;
                    }
                    if (urlEdit.getText().toString().isEmpty()) {
                        ToastHelper.showToast(activity, R.string.fragment_publish_ad_url_mandatory);
                        return;
                    }
                    if (selectedPosition == null) {
                        ToastHelper.showToast(activity, R.string.fragment_publish_ad_unknown_position);
                        return;
                    }
                    try {
                        if (!urlEdit.getText().toString().startsWith("http://") && !urlEdit.getText().toString().startsWith("https://")) {
                            urlEdit.setText("http://" + urlEdit.getText().toString());
                        }
                        // Captured now so the failure handlers can reset the tapped button with
                        // its own label.
                        final String buttonLabel = ((FancyButton) view).getText().toString();
                        // The URL object is discarded. The constructor only serves as a check, and
                        // a malformed value throws into the catch below.
                        new URL(urlEdit.getText().toString().isEmpty() ? "https://play.google.com/store/apps/details?id=YOUR_APP_ID" : urlEdit.getText().toString());
                        final org.json.simple.JSONObject params = new org.json.simple.JSONObject();
                        params.put("name", nameEdit.getText().toString().isEmpty() ? getString(R.string.fragment_publish_ad_no_name) : nameEdit.getText().toString());
                        params.put("type", bannerType == -1 ? 1 : bannerType);
                        params.put("status", 1);
                        params.put("lat", selectedPosition != null ? selectedPosition.latitude : 0d);
                        params.put("lon", selectedPosition != null ? selectedPosition.longitude : 0d);
                        // The bar's top value 100 means global and is sent as 9999. Any other
                        // value is sent as kilometres, so progress 37 sends 37.
                        params.put("radio", radioSeekBar.getProgress() == 100 ? 9999 : radioSeekBar.getProgress());
                        params.put("url", !urlEdit.getText().toString().isEmpty() ? urlEdit.getText().toString() : "https://play.google.com/store/apps/details?id=YOUR_APP_ID");
                        // The view id of the tapped button sets how many views are bought: 1000,
                        // 2000 or 5000.
                        switch (view.getId()) {
                            case R.id.v1000: {
                                params.put("max", 1000);
                                break;
                            }
                            case R.id.v2000: {
                                params.put("max", 2000);
                                break;
                            }
                            case R.id.v5000: {
                                params.put("max", 5000);
                                break;
                            }
                        }
                        // Asks again for fine location if it is missing. Publishing still goes
                        // ahead because position was already checked.
                        if (!RequestPermissionsActivity.isPermissionGranted(activity, Manifest.permission.ACCESS_FINE_LOCATION))
                            RequestPermissionsActivity.requestPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
                        // Nothing is sent until the user confirms in this dialog.
                        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
                        builder.setTitle(R.string.fragment_publish_ad_alert_title);
                        builder.setMessage(R.string.fragment_publish_ad_alert_text);
                        builder.b();
                        // On confirm the ad is created first. The image upload needs the id from
                        // the 201 response, so it is sent only from that callback.
                        builder.setPositiveButton(R.string.fragment_publish_ad_next, new DialogInterface.OnClickListener() {
                            public final void onClick(final DialogInterface dialog, final int whichButton) {
                                dialog.cancel();
                                final ApiPostRequest req = new ApiPostRequest("/ads/publish/", params.toJSONString());
                                req.addCallback(201, new ResponseCallback() {
                                    @Override
                                    public final void onResponse(final ApiResponse response) {
                                        try {
                                            // The 201 body is parsed as a JSON object, and its
                                            // "id" names both the image path and the payment page
                                            // parameters.
                                            final Map created = (Map) new org.json.simple.parser.JSONParser().parse(response.body);
                                            // Uploads the cropped bitmap under the new ad's id,
                                            // using "picture" for both name strings.
                                            final ImageUploadRequest uploadBannerRequest = new ImageUploadRequest("/ads/publish/" + created.get("id") + "/image/", pickedImage, "picture", "picture");
                                            uploadBannerRequest.addCallback(200, new ResponseCallback() {
                                                @Override
                                                public final void onResponse(final ApiResponse response) {
                                                    ((ResultCallbacks) activity).onRefresh();
                                                    // The payment page gets size set to bannerType,
                                                    // views set to the chosen max and id set to the new
                                                    // ad's id. The form activity then finishes.
                                                    final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://ads.adplatform.example/index.php?size=" + bannerType + "&views=" + params.get("max") + "&id=" + created.get("id")));
                                                    startActivity(browserIntent);
                                                    getActivity().finish();
                                                }
                                            });
                                            // The ad record already exists at this point. Only the
                                            // image failed, so the button is restored for another
                                            // attempt.
                                            uploadBannerRequest.addCallback(ResultCode.OTHERWISE, new ResponseCallback() {
                                                @Override
                                                public final void onResponse(final ApiResponse response) {
                                                    ViewUtils.setButtonState(activity, view, true, buttonLabel);
                                                    ToastHelper.showToast(activity, R.string.fragment_publish_ad_image_failed);
                                                    ((ResultCallbacks) activity).onRefresh();
                                                }
                                            });
                                            uploadBannerRequest.addCallback(ResultCode.CON_FAILED, new ResponseCallback() {
                                                @Override
                                                public final void onResponse(final ApiResponse response) throws Exception {
                                                    activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public final void run() {
                                                            // A toast is shown only when statusCode is -1. The
                                                            // refresh below runs in every case.
                                                            if (response.statusCode == -1)
                                                                ToastHelper.showToast(activity, R.string.generic_an_error_ocurred);
                                                        }
                                                    });
                                                    ((ResultCallbacks) activity).onRefresh();
                                                }
                                            });
                                            // Sent from inside the 201 handler, so the upload
                                            // always follows a successful create.
                                            apiClient.execute(uploadBannerRequest, false);
                                        } catch (final Exception e) {
                                            // A parse or setup error here is only logged. No toast
                                            // appears, and the button is not reset.
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                // On a connection failure the form stays open. Only a generic
                                // toast and a refresh follow.
                                req.addCallback(ResultCode.CON_FAILED, new ResponseCallback() {
                                    @Override
                                    public final void onResponse(final ApiResponse response) throws Exception {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public final void run() {
                                                if (response.statusCode == -1) {
                                                    ToastHelper.showToast(activity, R.string.generic_an_error_ocurred);
                                                }
                                            }
                                        });
                                        ((ResultCallbacks) activity).onRefresh();
                                    }
                                });
                                // Any status other than 201 or a connection failure resets the
                                // button and shows a generic error.
                                req.addCallback(ResultCode.OTHERWISE, new ResponseCallback() {
                                    @Override
                                    public final void onResponse(final ApiResponse response) {
                                        ViewUtils.setButtonState(activity, view, true, buttonLabel);
                                        ToastHelper.showToast(activity, R.string.an_error_ocurred);
                                        ((ResultCallbacks) activity).onRefresh();
                                    }
                                });
                                apiClient.execute(req, false);
                                ((ResultCallbacks) activity).onCancel();
                            }
                        });
                        // The dialog is built here but shown through runOnUiThread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                builder.create().show();
                            }
                        });
                    } catch (final Exception e) {
                        // Any exception in the block lands here, including the one thrown by the
                        // URL check, and it is always reported as an invalid URL.
                        e.printStackTrace();
                        ToastHelper.showToast(activity, R.string.fragment_publish_ad_invalid_url);
                    }
                }
            };
        }
    };

    /**
     * This list is handed to the adapter. The swipe callback reads its first element as the banner
     * now shown.
     */
    private ArrayList<BannerSelection> selectedBanners = new ArrayList<>();

    /**
     * Holds the three size choices with their type codes 1 to 3. A banner type t sits at index t -
     * 1.
     */
    private ArrayList<BannerSelection> bannerOptions = new ArrayList<>();

    /**
     * Reads the "ad" extra to pick the mode. Create mode wires swipe and publish, and edit mode
     * wires update and remove. getMapAsync leads to onMapReady, which relies on ad already being
     * set here.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_publish_ad, container, false);
        // Clears any position left from an earlier form.
        selectedPosition = null;
        activity = getActivity();
        apiClient = ApiClient.getInstance(getContext(), "https://api.adplatform.example/");

        // The height here matches the crop heights used in onActivityResult: 50, 160 and 320 for
        // types 1, 2 and 3.
        bannerOptions.add(new BannerSelection(getString(R.string.fragment_publish_ad_little), 320, 50, 1));
        bannerOptions.add(new BannerSelection(getString(R.string.fragment_publish_ad_medium), 320, 160, 2));
        bannerOptions.add(new BannerSelection(getString(R.string.fragment_publish_ad_large), 320, 320, 3));

        // A fresh list is made for each view, so the adapter and the swipe callback share the list
        // created here.
        selectedBanners = new ArrayList<>();
        bannerAdapter = new BannerAdapter(this, selectedBanners);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(bannerAdapter);
        ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);

        frameViewsLayout = view.findViewById(R.id.frame_views);
        helpViewsLayout = view.findViewById(R.id.help_views);
        helpUrlLayout = view.findViewById(R.id.help_url);
        radioLabel = view.findViewById(R.id.radio_value);
        mapIconView = view.findViewById(R.id.icon_map);
        price1000Button = view.findViewById(R.id.v1000);
        price2000Button = view.findViewById(R.id.v2000);
        price5000Button = view.findViewById(R.id.v5000);
        removeButton = view.findViewById(R.id.remove);
        updateButton = view.findViewById(R.id.update);
        nameEdit = view.findViewById(R.id.name);
        urlEdit = view.findViewById(R.id.url);
        radioSeekBar = view.findViewById(R.id.radio);
        // The crop is written to this file in the external cache directory and decoded from it
        // again in onActivityResult.
        final String fileString = activity.getExternalCacheDir() + File.separator + imageFileName;
        imageFile = new File(fileString);

        // The bar starts at 50, and the label is set by hand because the listener is attached
        // afterwards.
        radioSeekBar.setProgress(50);
        radioLabel.setText("50 " + getString(R.string.fragment_publish_ad_km));
        radioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onProgressChanged(final SeekBar seekBar, int progress, final boolean fromUser) {
                // Values below 5 snap back to 5, so no radius under 5 km can be chosen or sent.
                if (progress < 5) {
                    radioSeekBar.setProgress(5);
                    radioLabel.setText("5 " + getString(R.string.fragment_publish_ad_km));
                } else if (progress == 100) {
                    radioLabel.setText(R.string.fragment_publish_ad_global);
                } else {
                    radioLabel.setText(String.valueOf(progress) + " " + getString(R.string.fragment_publish_ad_km));
                }
            }

            @Override
            public final void onStartTrackingTouch(final SeekBar seekBar) {
            }

            @Override
            public final void onStopTrackingTouch(final SeekBar seekBar) {
            }
        });

        // Each tap shows a rectangular showcase over the help area, with the mask colour taken
        // from the theme's showcase_mask attribute.
        helpViewsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                final TypedValue typedValue = new TypedValue();
                activity.getTheme().resolveAttribute(R.attr.showcase_mask, typedValue, true);
                final int mask = typedValue.data;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        // singleUse gets a new key on every tap, so the showcase is never held
                        // back as already seen.
                        new uk.co.deanwild.materialshowcaseview.MaterialShowcaseView.Builder(activity).setTarget(helpViewsLayout)
                                .withRectangleShape().setMaskColour(mask).setDismissOnTouch(true).setDismissText(getString(R.string.showcase_got_it))
                                .setContentText(getString(R.string.showcase_fragment_publish_ad_1))
                                .singleUse(Long.toString(System.currentTimeMillis())).setListener(new uk.co.deanwild.materialshowcaseview.IShowcaseListener() {
                            @Override
                            public final void onShowcaseDisplayed() {
                                ((ShowcaseCallbacks) activity).onShowcaseCompleted();
                            }

                            @Override
                            public final void onShowcaseDismissed() {
                                ((ShowcaseCallbacks) activity).onShowcaseSkipped();
                            }
                        }).show();
                    }
                });
            }
        });

        helpUrlLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                final TypedValue typedValue = new TypedValue();
                activity.getTheme().resolveAttribute(R.attr.showcase_mask, typedValue, true);
                final int mask = typedValue.data;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        new uk.co.deanwild.materialshowcaseview.MaterialShowcaseView.Builder(activity).setTarget(helpUrlLayout)
                                .withRectangleShape().setMaskColour(mask).setDismissOnTouch(true).setDismissText(getString(R.string.showcase_got_it))
                                .setContentText(getString(R.string.showcase_fragment_publish_ad_2))
                                .singleUse(Long.toString(System.currentTimeMillis())).setListener(new uk.co.deanwild.materialshowcaseview.IShowcaseListener() {
                            @Override
                            public final void onShowcaseDisplayed() {
                                ((ShowcaseCallbacks) activity).onShowcaseCompleted();
                            }

                            @Override
                            public final void onShowcaseDismissed() {
                                ((ShowcaseCallbacks) activity).onShowcaseSkipped();
                            }
                        }).show();
                    }
                });
            }
        });

        // The picker's result is not read under 442. The position is picked up in onResume from
        // selectedPosition.
        mapIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                startActivityForResult(new Intent(getContext(), MapActivity.class), 442);
            }
        });

        // Edit mode: the image, size and radius are fixed. Only the name and URL can change, or
        // the ad can be removed.
        if (activity.getIntent().hasExtra("ad")) {
            removeButton.setVisibility(View.VISIBLE);
            updateButton.setVisibility(View.VISIBLE);
            mapIconView.setVisibility(View.INVISIBLE);
            // The whole stored ad is rebuilt from the extra's JSON, and its id, type, position and
            // radius are used below.
            ad = new Gson().fromJson(activity.getIntent().getStringExtra("ad"), ManageAds.class);
            // Type t maps to option index t - 1, so type 3 shows the large banner. Type 0 falls
            // back to index 1, the medium size.
            bannerAdapter.addBanner(bannerOptions.get(ad.getType() != 0 ? ad.getType() - 1 : 1));
            nameEdit.setText(ad.getName());
            urlEdit.setText(ad.getHref());
            updateButton.setText(getString(R.string.fragment_publish_ad_update));
            frameViewsLayout.setVisibility(View.GONE);
            // A stored radius above 6371, such as the 9999 that a global ad is sent with, is shown
            // as global at the bar's top.
            if (ad.getRadio() > 6371) {
                radioSeekBar.setProgress(100);
                radioLabel.setText(R.string.fragment_publish_ad_global);
            } else {
                radioSeekBar.setProgress(Double.valueOf(ad.getRadio()).intValue());
                radioLabel.setText(Integer.toString(Double.valueOf(ad.getRadio()).intValue()));
            }
            // The bar only displays the stored radius, because no update request carries it.
            radioSeekBar.setEnabled(false);
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View v) {
                    final android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(getContext());
                    alert.setTitle(R.string.fragment_publish_ad_remove_title).setMessage(
                            getString(R.string.fragment_publish_ad_remove_text) + getString(R.string.question))
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                public final void onClick(final DialogInterface dialog, final int which) {
                                    // The button shows a processing label until the request
                                    // answers.
                                    ViewUtils.setButtonState(activity, removeButton, true, getString(R.string.fragment_publish_ad_processing));
                                    final DeleteRequest deleteRequest = new DeleteRequest("/v0.5/ads/publish/" + ad.getId() + "/");
                                    deleteRequest.addCallback(200, new ResponseCallback() {
                                        @Override
                                        public final void onResponse(final ApiResponse response) {
                                            // A 200 closes the whole activity. Any status other
                                            // than 200 or a connection failure restores the remove
                                            // label so the user can try again.
                                            activity.finish();
                                        }
                                    });
                                    deleteRequest.addCallback(ResultCode.CON_FAILED, new ResponseCallback() {
                                        @Override
                                        public final void onResponse(final ApiResponse response) throws Exception {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public final void run() {
                                                    if (response.statusCode == -1) {
                                                        ToastHelper.showToast(activity, R.string.generic_an_error_ocurred);
                                                    }
                                                }
                                            });
                                            ((ResultCallbacks) activity).onRefresh();
                                        }
                                    });
                                    deleteRequest.addCallback(ResultCode.OTHERWISE, new ResponseCallback() {
                                        @Override
                                        public final void onResponse(final ApiResponse response) {
                                            ViewUtils.setButtonState(activity, removeButton, true, getString(R.string.fragment_publish_ad_remove));
                                            ToastHelper.showToast(activity, R.string.an_error_ocurred);
                                        }
                                    });
                                    apiClient.execute(deleteRequest, false);
                                }
                            }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public final void onClick(final DialogInterface dialog, final int which) {
                        }
                    }).show();
                }
            });

            // Sends only the name and URL. They go as typed, without the checks the publish
            // listener makes.
            updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View v) {
                    ViewUtils.setButtonState(activity, updateButton, true, getString(R.string.fragment_publish_ad_processing));
                    final org.json.simple.JSONObject params = new org.json.simple.JSONObject();
                    params.put("name", nameEdit.getText().toString());
                    params.put("url", urlEdit.getText().toString());
                    final PutRequest updateRequest = new PutRequest("/ads/publish/" + ad.getId() + "/", params.toJSONString());
                    updateRequest.addCallback(200, new ResponseCallback() {
                        @Override
                        public final void onResponse(final ApiResponse response) {
                            // A 200 closes the activity. Other statuses restore the update label
                            // and show a generic error.
                            activity.finish();
                        }
                    });
                    updateRequest.addCallback(ResultCode.CON_FAILED, new ResponseCallback() {
                        @Override
                        public final void onResponse(final ApiResponse response) throws Exception {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public final void run() {
                                    if (response.statusCode == -1) {
                                        ToastHelper.showToast(activity, R.string.generic_an_error_ocurred);
                                    }
                                }
                            });
                            ((ResultCallbacks) activity).onRefresh();
                        }
                    });
                    updateRequest.addCallback(ResultCode.OTHERWISE, new ResponseCallback() {
                        @Override
                        public final void onResponse(final ApiResponse response) {
                            ViewUtils.setButtonState(activity, updateButton, true, getString(R.string.fragment_publish_ad_update));
                            ToastHelper.showToast(activity, R.string.an_error_ocurred);
                        }
                    });
                    apiClient.execute(updateRequest, false);
                }
            });
        } else {
            // The swipe callback is attached only in create mode, so an existing ad's size cannot
            // be changed.
            new android.support.v7.widget.helper.ItemTouchHelper(swipeCallback).attachToRecyclerView(recyclerView);
            // New ads start with the smallest banner, at index 0.
            bannerAdapter.addBanner(bannerOptions.get(0));
            // All three buttons share one listener, which reads the view id for the view count.
            price1000Button.setOnClickListener(clickListener.get());
            price2000Button.setOnClickListener(clickListener.get());
            price5000Button.setOnClickListener(clickListener.get());
        }
        bannerAdapter.notifyDataSetChanged();

        // Asks for fine location on every view creation if it is not yet granted.
        if (!RequestPermissionsActivity.isPermissionGranted(activity, Manifest.permission.ACCESS_FINE_LOCATION))
            RequestPermissionsActivity.requestPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
        return view;
    }

    /**
     * Puts a marker with the app's map icon at latlng and moves the camera there. map must already
     * be set by onMapReady().
     */
    private void showPosition(final LatLng latlng) {
        // Clears the map first, so only one marker is ever shown.
        map.clear();
        final Bitmap mapIcon = ImageUtils.getMapIcon(getContext());
        final MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.icon = BitmapDescriptorFactory.fromBitmap(mapIcon);
        markerOptions.position = new LatLng(latlng.latitude, latlng.longitude);
        markerOptions.draggable = true;
        map.addMarker(markerOptions);
        // The second moveCamera below replaces this plain move with zoom 17 and tilt 40 on the
        // same point.
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(latlng.latitude, latlng.longitude)));
        final CameraPosition.Builder positionBuilder = new CameraPosition.Builder();
        positionBuilder.target = new LatLng(latlng.latitude, latlng.longitude);
        positionBuilder.zoom = 17.0F;
        positionBuilder.tilt = 40.0F;
        final CameraPosition position = positionBuilder.build();
        map.moveCamera(CameraUpdateFactory.newCameraPosition(position));
    }

    /**
     * Starts the crop with aspect 320:aspectY and output size 1280 by height*4. For example,
     * aspectY = height = 160 gives aspect 320:160 and 1280x640. Callers always pass aspectY equal
     * to height.
     */
    private void cropImage(final Uri uri, final int aspectY, final int height) {
        try {
            // Makes sure the output file exists before the crop activity writes to it. If it
            // already exists, the call just returns false.
            imageFile.createNewFile();
            final Intent cropIntent = new Intent("com.android.camera.action.CROP");
            cropIntent.setDataAndType(uri, "image/*");
            cropIntent.putExtra("crop", "true");
            cropIntent.putExtra("scale", true);
            cropIntent.putExtra("aspectX", 320);
            cropIntent.putExtra("aspectY", aspectY);
            cropIntent.putExtra("outputX", 320 * 4);
            cropIntent.putExtra("outputY", height * 4);
            cropIntent.putExtra("scaleUpIfNeeded", true);
            cropIntent.putExtra("output", Uri.fromFile(imageFile));
            cropIntent.putExtra("output", Uri.fromFile(imageFile));
            cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
            // return-data is false, so the result is read from imageFile rather than from the
            // returned intent.
            cropIntent.putExtra("return-data", false);
            // Started on the activity under request code 1, and onActivityResult decodes imageFile
            // when code 1 arrives.
            activity.startActivityForResult(cropIntent, 1);
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onMapReady(final GoogleMap map) {
        // The map is stored so onResume can redraw the position once the map exists.
        this.map = map;
        if (map != null) {
            // This listener starts the same MapActivity request as the map icon, code 442.
            final GoogleMap.a_2 mapClickListener = new GoogleMap.a_2() {
                @Override
                public final void a() {
                    startActivityForResult(new Intent(getContext(), MapActivity.class), 442);
                }
            };
            try {
                // The registration can throw RemoteException from the map service.
                map.a.a(new com.google.android.gms.maps.l(mapClickListener));
            } catch (final RemoteException e) {
                // onMapReady() declares no checked exceptions, so the RemoteException is rethrown
                // wrapped in an unchecked exception.
                throw new RuntimeRemoteException(e);
            }
        }
        // In edit mode the stored ad's coordinates are shown. Otherwise the marker is drawn only
        // if a position has already been chosen.
        if (activity.getIntent().hasExtra("ad")) {
            showPosition(new LatLng(ad.getLat(), ad.getLon()));
        } else {
            if (selectedPosition != null) showPosition(selectedPosition);
        }
    }

    /**
     * Nothing is written to outState.
     */
    @Override
    public final void onSaveInstanceState(final Bundle outState) {

    }

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 401 to 403 are 400 plus the banner type. For example, 402 crops at aspect 320:160
        // to 1280x640 for the medium banner.
        if (requestCode == 401 && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            cropImage(data.getData(), 50, 50);
        } else if (requestCode == 402 && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            cropImage(data.getData(), 160, 160);
        } else if (requestCode == 403 && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            cropImage(data.getData(), 320, 320);
        } else if (requestCode == 1 && data != null) {
            // Reads the crop back from the file named in cropImage's output extra.
            pickedImage = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), null);
            pickedImage = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), null);
            activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    // The crop is shown only if onImageBound has already supplied the banner's
                    // ImageView. Otherwise the placeholder stays visible and imageChosen stays
                    // false.
                    if (imageView != null) {
                        imageChosen = true;
                        placeholderText.setVisibility(View.GONE);
                        imageView.setImageBitmap(pickedImage);
                    } else {
                        placeholderText.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * A swipe replaces the single shown banner with the next size in bannerOptions, cycling
     * through them. A swipe to the right steps back and any other direction steps forward.
     */
    private final ItemTouchHelper.SimpleCallback swipeCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
        @Override
        public final void onSwiped(final RecyclerView.ViewHolder viewHolder, final int direction) {
            // Steps one option forward, or back for a right swipe, wrapping around the option
            // list.
            final int count = bannerOptions.size();
            // Java's % keeps the sign, so going back from index 0 gives -1 % 3 = -1. The next line
            // turns that into 2, while going forward from index 2 gives 3 % 3 = 0.
            int nextIndex = (bannerOptions.indexOf(selectedBanners.get(0)) + (direction == ItemTouchHelper.RIGHT ? -1 : 1)) % count;
            if (nextIndex < 0) nextIndex += count;
            final int index = nextIndex;
            // Empties the adapter's list before adding the new size, so only one banner is ever
            // shown.
            for (int i = 0; i < bannerAdapter.banners.size(); i++) {
                bannerAdapter.banners.remove(bannerAdapter.banners.get(i));
                bannerAdapter.notifyItemRemoved(i);
                bannerAdapter.notifyDataSetChanged();
            }
            bannerAdapter.addBanner(bannerOptions.get(index));
            activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    // The price labels follow the size index: small, medium and large each have
                    // their own three prices.
                    switch (index) {
                        case 0: {
                            price1000Button.setText("$3,95");
                            price2000Button.setText("$7,95");
                            price5000Button.setText("$15,95");
                            break;
                        }
                        case 1: {
                            price1000Button.setText("$4,95");
                            price2000Button.setText("$9,95");
                            price5000Button.setText("$19,95");
                            break;
                        }
                        case 2: {
                            price1000Button.setText("$7,95");
                            price2000Button.setText("$15,95");
                            price5000Button.setText("$29,95");
                            break;
                        }
                    }
                    // Sets the layout manager and adapter again so the list is redrawn with the
                    // new banner.
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    recyclerView.setAdapter(bannerAdapter);
                    bannerAdapter.notifyDataSetChanged();
                }
            });
        }
    };

    @Override
    public final void onResume() {
        super.onResume();
        // activity is read again here, since the fragment may resume under a new activity
        // instance.
        activity = getActivity();
        // Redraws the marker once the map exists. This is how a position chosen in MapActivity
        // shows up after returning.
        if (map != null) {
            if (activity.getIntent().hasExtra("ad")) {
                showPosition(new LatLng(ad.getLat(), ad.getLon()));
            } else {
                if (selectedPosition != null) showPosition(selectedPosition);
            }
        }
    }

    @Override
    public final void onImageBound(final ImageView imageView, final TextView textView, final int bannerType) {
        // The views are stored so the crop result in onActivityResult can be shown in the banner
        // that was tapped.
        this.imageView = imageView;
        this.placeholderText = textView;
        this.bannerType = bannerType;
        // In edit mode the image cannot be changed, so only a toast is shown.
        if (activity.getIntent().hasExtra("ad"))
            ToastHelper.showToast(activity, R.string.fragment_publish_ad_image_fixed);
        else {
            final Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            // The request code is 400 plus the banner type, so type 2 sends 402, which
            // onActivityResult turns into a crop of height 160.
            activity.startActivityForResult(Intent.createChooser(intent, getString(R.string.fragment_publish_ad_select_picture)), 400 + bannerType);
        }
    }

    @Override
    public final boolean isImageReady(final ImageView imageView) {
        // In edit mode the existing image is loaded by the ad's id, and true reports it as ready.
        if (activity.getIntent().hasExtra("ad")) {
            com.bumptech.glide.Glide.with(getContext()).load("https://images.adplatform.example/" + ad.getId()).into(imageView);
            return true;
        }
        // In create mode any earlier pick is forgotten, so publishing needs a new image pick.
        imageChosen = false;
        return false;
    }
}
