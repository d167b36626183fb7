/*
 * Shows the user's single referral and lets them add one or leave it. loadReferral(true) asks for
 * the cached referral, and whichever callback answers requests it again with updateLive false. The
 * 200 path fills the card with the referred user and wires the button to remove it. The OTHERWISE
 * path shows the search input and wires the button to add the typed username. Both button actions
 * call loadReferral(false) on a 200 reply, so the card switches state. The referral field is
 * written in the response callback and read later on the UI thread. The host must implement
 * ResultCallbacks.
 */
package de.zalmenex.lifeslide.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.zalmenex.lifeslide.R;
import de.zalmenex.lifeslide.activities.MainActivity;
import de.zalmenex.lifeslide.activities.callbacks.ResultCallbacks;
import de.zalmenex.lifeslide.adapters.ObjectAdapters.User;
import de.zalmenex.lifeslide.core.DisplayUtils;
import de.zalmenex.lifeslide.core.ToastHelper;
import http.ApiClient;
import http.ApiResponse;
import http.callbacks.ResponseCallback;
import http.requests.ApiRequest;
import http.requests.PutRequest;
import http.types.CachePolicy;
import http.types.ResultCode;
import org.json.simple.JSONObject;

import mehdi.sakout.fancybuttons.FancyButton;

public class ManageReferralFragment extends Fragment {
    /**
     * The content of the activity
     */
    private ApiClient apiClient;
    private Activity activity;
    private LinearLayout contentLayout;
    private LinearLayout searchLayout;
    private FancyButton actionButton;
    private ImageView avatar;
    private TextView usernameText;
    private TextView descriptionText;
    private EditText usernameInput;
    private User referral;

    /**
     * Creates the view elements
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_manage_referral, container, false);
        activity = getActivity();
        apiClient = ApiClient.getInstance(getContext(), "https://api.backend.example/");

        contentLayout = (LinearLayout) rootView.findViewById(R.id.content);
        searchLayout = (LinearLayout) rootView.findViewById(R.id.search);
        actionButton = (FancyButton) rootView.findViewById(R.id.button);
        avatar = (ImageView) rootView.findViewById(R.id.icon);
        usernameText = (TextView) rootView.findViewById(R.id.username);
        descriptionText = (TextView) rootView.findViewById(R.id.description);
        // Read only by the add action that the OTHERWISE path attaches to the button.
        usernameInput = (EditText) rootView.findViewById(R.id.name);

        return rootView;
    }

    /**
     * Loads the current referral from the server; a live update is followed by a second request
     */
    private void loadReferral(final boolean updateLive) {
        ApiRequest request = new ApiRequest("/referrals/my/");
        request.addCallback(200, new ResponseCallback() {
            @Override
            public void onResponse(final ApiResponse response) {
                // Parse server response
                Gson gson = new GsonBuilder().create();
                // The body must be a JSON object that Gson maps to User. Its username and id are
                // read later on the UI thread.
                referral = gson.fromJson(response.body, User.class);

                // Action button
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PutRequest request = new PutRequest("/referrals/remove/", "");
                        request.addCallback(200, new ResponseCallback() {
                            @Override
                            public void onResponse(ApiResponse response) {
                                loadReferral(false);
                            }
                        });
                        apiClient.execute(request, false);
                    }
                });

                // Update views
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any failure while filling the views is caught and only printed. For
                        // example, an empty username makes substring(0, 1) throw, and the rest of
                        // the views stay as they were.
                        try {
                            // Edit button
                                    if (activity.getSharedPreferences("LifeSlideLoginPreferences", Context.MODE_PRIVATE).getString("LOGIN_CREDENTIALS_ID", "").equals("100") ||
                                            activity.getSharedPreferences("LifeSlideLoginPreferences", Context.MODE_PRIVATE).getString("LOGIN_CREDENTIALS_ID", "").equals("166")) {
                                        // The leave button is shown only when the stored account
                                        // ID equals one of two fixed values; any other ID, or no
                                        // stored ID, hides it.
                                        actionButton.setVisibility(View.VISIBLE);
                                    } else {
                                        actionButton.setVisibility(View.GONE);
                                    }

                            // Visibility
                            contentLayout.setVisibility(View.VISIBLE);
                            searchLayout.setVisibility(View.GONE);

                            // Set data
                            actionButton.setText(getString(R.string.fragment_manage_referral_leave));
                            usernameText.setText(referral.getUsername());
                            descriptionText.setVisibility(View.GONE);
                            descriptionText.setText(R.string.fragment_manage_referral_only_one);
                            // The avatar is a rounded tile with the first letter of the username
                            // in upper case, so "lena" gives "L". Its colour comes from the
                            // material palette, keyed by the referral ID parsed as a long; a
                            // non-numeric ID throws and is caught above.
                            avatar.setImageDrawable(com.amulyakhare.textdrawable.TextDrawable.builder().buildRoundRect(
                                    referral.getUsername().substring(0, 1).toUpperCase(),
                                    com.amulyakhare.textdrawable.util.ColorGenerator.MATERIAL.getColor(Long.valueOf(referral.getId())),
                                    DisplayUtils.dpToPx(getContext(), 512)));
                            contentLayout.setVisibility(View.VISIBLE);
                        } catch (Exception exc) { exc.printStackTrace(); }
                    }
                });

                // Remove loading animation bar
                if (!updateLive) { ((ResultCallbacks) activity).onRefresh(); }

                // Update live
                if (updateLive) { loadReferral(false); }
            }
        });
        request.addCallback(ResultCode.CON_FAILED, new ResponseCallback() {
            @Override
            public void onResponse(final ApiResponse response) throws Exception {
                // Show an error if the code is -1
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The toast appears only for status -1, while the animation is stopped and
                        // the follow-up request is still sent.
                        if (response.statusCode == -1) {
                            // Show toast message
                            ToastHelper.showToast(activity, R.string.generic_an_error_ocurred);
                        }
                    }
                });

                // Remove loading animation bar
                ((ResultCallbacks) activity).onRefresh();

                // Update live
                if (updateLive) { loadReferral(false); }
            }
        });
        // Any other reply switches the card to the search state, with a button that adds the
        // username typed into usernameInput.
        request.addCallback(ResultCode.OTHERWISE, new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                // Action button
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        JSONObject builder = new JSONObject();
                        // The field text is sent unchanged, for example {"username":"lena"}.
                        builder.put("username", usernameInput.getText().toString());

                        PutRequest putRequest = new PutRequest("/referrals/add/", builder.toJSONString());
                        // A 200 reply reloads without the cache, so the card changes to the
                        // referral state.
                        putRequest.addCallback(200, new ResponseCallback() {
                            @Override
                            public void onResponse(ApiResponse response) {
                                loadReferral(false);
                            }
                        });
                        // Statuses 404, 406 and 409 each show their own toast and leave the card
                        // unchanged; other statuses have no callback here.
                        putRequest.addCallback(404, new ResponseCallback() {
                            @Override
                            public void onResponse(ApiResponse response) {
                                ToastHelper.showToast(activity, R.string.fragment_manage_referral_user_not_found);
                            }
                        });
                        putRequest.addCallback(406, new ResponseCallback() {
                            @Override
                            public void onResponse(ApiResponse response) {
                                ToastHelper.showToast(activity, R.string.fragment_manage_referral_not_self);
                            }
                        });
                        putRequest.addCallback(409, new ResponseCallback() {
                            @Override
                            public void onResponse(ApiResponse response) {
                                ToastHelper.showToast(activity, R.string.fragment_manage_referral_not_mutual);
                            }
                        });

                        apiClient.execute(putRequest, false);
                    }
                });

                // Update views
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            contentLayout.setVisibility(View.VISIBLE);
                            searchLayout.setVisibility(View.VISIBLE);
                            actionButton.setVisibility(View.VISIBLE);

                            // Set data
                            actionButton.setText(getString(R.string.fragment_manage_referral_add));
                            // The no-referral avatar draws a fixed glyph at an 80 dp font size on
                            // a tile with colour value 0, which is fully transparent in Android's
                            // ARGB colour ints.
                            avatar.setImageDrawable(com.amulyakhare.textdrawable.TextDrawable.builder().beginConfig().fontSize(DisplayUtils.dpToPx(activity, 80)).endConfig().buildRoundRect("\uD83D\uDE27", 0, DisplayUtils.dpToPx(getContext(), 512)));
                            usernameText.setText(R.string.fragment_manage_referral_no_referred);
                            descriptionText.setText(R.string.fragment_manage_referral_search);
                            descriptionText.setVisibility(View.VISIBLE);
                            contentLayout.setVisibility(View.VISIBLE);
                        } catch (Exception exc) { exc.printStackTrace(); }
                    }
                });

                // Remove loading animation bar
                if (!updateLive) { ((ResultCallbacks) activity).onRefresh(); }

                // Update live
                if (updateLive) { loadReferral(false); }
            }
        });
        // Only the first pass reads the cache; the follow-up with false leaves cachePolicy
        // unchanged.
        if (updateLive) { request.cachePolicy = CachePolicy.CACHED; }

        apiClient.execute(request, false);
    }

    /**
     * Runs custom code after the super method
     */
    @Override
    public void onResume() {
        super.onResume();
        // When the fragment is not attached, drawer item 7 is selected on the static MainActivity
        // instance.
        if (!isAdded()) { MainActivity.instance.selectDrawerItem(7); }
        activity = getActivity();
        // Every resume starts a cached pass followed by one more request.
        loadReferral(true);
    }

    /**
     * Keeps no state
     *
     * @param outState A bundle with the states
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }
}
