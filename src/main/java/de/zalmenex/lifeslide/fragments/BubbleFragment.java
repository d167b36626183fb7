/*
 * Drives the bubble screen, which shows the user's total, daily progress and a countdown, two
 * widget switches, offer-wall entries and one ad. Each onResume builds a new ApiClient, attaches
 * the shared ad manager's services, configures the offer wall and calls loadAd. loadAd starts
 * AdLoaderThread, and the package's callback classes then write into the package-private view
 * fields and into layoutType, menu, location and countdownTimer. The fragment itself receives ad,
 * rewarded-video and Google API events and reports ad views and clicks to the server. It finishes
 * its activity on pause unless the dashboard was opened.
 */
package de.zalmenex.lifeslide.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldara.android.SeldaRa;
import com.privinex.sdk.ui.OffersActivity;
import com.facebook.CallbackManager;
import com.facebook.internal.CallbackManagerImpl;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.robinhood.ticker.TickerView;

import de.zalmenex.lifeslide.R;
import de.zalmenex.lifeslide.activities.DashboardActivity;
import de.zalmenex.lifeslide.activities.MainActivity;
import de.zalmenex.lifeslide.activities.SettingsActivity;
import de.zalmenex.lifeslide.activities.callbacks.ResultCallbacks;
import de.zalmenex.lifeslide.core.PreferenceEditors;
import de.zalmenex.lifeslide.core.ToastHelper;
import de.zalmenex.lifeslide.callbacks.LoadStateListener;
import de.zalmenex.lifeslide.network.AuthInterceptor;
import de.zalmenex.lifeslide.services.LockService;
import de.zalmenex.lifeslide.services.contract.AdService;
import de.zalmenex.lifeslide.services.manager.ServiceManager;
import http.ApiClient;
import http.ApiResponse;
import http.callbacks.ResponseCallback;
import http.interceptors.RequestInterceptor;
import http.requests.ApiPostRequest;
import http.requests.ApiRequest;
import http.types.ResultCode;

import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public final class BubbleFragment extends Fragment implements RewardedVideoAdListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LoadStateListener {
    /**
     * Built lazily by DailyCallback or DailyFailCallback and reset to null by onConnectionFailed,
     * so the next daily response builds a new client.
     */
    GoogleApiClient googleApiClient;
    Location location;
    RelativeLayout adLayout;
    TickerView totalTicker;
    TextView countdownText;
    /**
     * Recreated on every AdOverlayRunnable run and restyled by OverlayClickListener.
     */
    TextView overlayText;
    /**
     * The running countdown; OverviewCallback cancels and replaces it, and CountdownTimer stops
     * itself once this is null.
     */
    CountDownTimer countdownTimer;
    TextView rewardText;
    TextView unlocksText;
    TextView friendsText;
    /**
     * Replaced in each onResume; AdLoaderThread and the callbacks use whichever client is current.
     */
    ApiClient apiClient;
    private SwitchCompat persistentSwitch;
    private SwitchCompat hideBubbleSwitch;
    private CallbackManager callbackManager;
    private RelativeLayout adscendLayout;
    /**
     * Set when a rewarded video starts; onRewarded turns the elapsed time into whole seconds.
     */
    private long startTime;
    private RewardedVideoAd rewardedVideoAd;
    private RelativeLayout seldaraLayout;
    private RelativeLayout videosLayout;
    /**
     * Ad format chosen by pickAd; adding 20 gives the id used in the ad report paths.
     */
    int layoutType;
    /**
     * Taken from LockService.widgetState, so the same manager outlives this fragment; assigned at
     * most once per fragment instance.
     */
    ServiceManager adManager;
    private Point screenSize = new Point();
    /**
     * Set when the dashboard is opened so onPause does not finish the activity; cleared in
     * onResume.
     */
    private boolean dashboardOpened = false;
    /**
     * Reflects the last reward report, true after a 412 and false after a 200; shown as a toast on
     * resume and on pause.
     */
    private boolean thirdPartyLimitReached;
    private boolean lifeslideAdShown;
    private SeldaRa offerWall;
    RelativeLayout loadingLayout;
    RelativeLayout successLayout;
    private View contentView;
    /**
     * Host activity, refreshed in onResume; callers cast it to ResultCallbacks, so the host must
     * implement that interface.
     */
    Activity activity;
    /**
     * Stored by onCreateOptionsMenu; until then the dashboard callbacks leave both the bell icon
     * and DATA_DASHBOARD untouched.
     */
    Menu menu;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_bubble, viewGroup, false);

        activity = getActivity();

        contentView = view.findViewById(R.id.content);
        countdownText = (TextView) view.findViewById(R.id.countdown);
        loadingLayout = (RelativeLayout) view.findViewById(R.id.loading);
        successLayout = (RelativeLayout) view.findViewById(R.id.success);

        adLayout = (RelativeLayout) view.findViewById(R.id.ad);

        totalTicker = (TickerView) view.findViewById(R.id.total);
        // Only digits are given to the ticker as animation characters, matching the numeric totals
        // it shows.
        totalTicker.setCharacterLists("0123456789");
        SharedPreferences preferences = getContext().getSharedPreferences("LifeSlideStatusPreferences", Context.MODE_PRIVATE);
        // Shows the last cached total until OverviewCallback stores a fresh one.
        totalTicker.setText(preferences.getString("STATUS_AVAILABLE", "0"));
        rewardText = (TextView) view.findViewById(R.id.reward);
        unlocksText = (TextView) view.findViewById(R.id.unlocks);
        friendsText = (TextView) view.findViewById(R.id.friends);

        persistentSwitch = (SwitchCompat) view.findViewById(R.id.persistent_mode);
        preferences = getContext().getSharedPreferences("LifeSlideStatusPreferences", Context.MODE_PRIVATE);
        // Persistent mode defaults to on, and hide-bubble below defaults to off, when they were
        // never set.
        persistentSwitch.setChecked(preferences.getBoolean("WIDGET_PERSISTENT", true));

        persistentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // commit writes synchronously, so the new value is stored before the listener
                // returns.
                PreferenceEditors.getStatusEditor(getContext())
                .putBoolean("WIDGET_PERSISTENT", isChecked)
                .commit();
            }
        });

        hideBubbleSwitch = (SwitchCompat) view.findViewById(R.id.hide_bubble);
        preferences = getContext().getSharedPreferences("LifeSlideStatusPreferences", Context.MODE_PRIVATE);
        hideBubbleSwitch.setChecked(preferences.getBoolean("WIDGET_HIDE", false));

        hideBubbleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceEditors.getStatusEditor(getContext())
                .putBoolean("WIDGET_HIDE", isChecked)
                .commit();
            }
        });

        callbackManager = new CallbackManagerImpl();

        adscendLayout = (RelativeLayout) view.findViewById(R.id.privinex);
        adscendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ResultCallbacks) activity).onCancel();

                // The host's onCancel runs before the offers screen opens; the user id falls back
                // to "0" when none is stored.
                Intent offersIntent = OffersActivity.newIntent(getContext(), "YOUR_PUBLISHER_ID", "YOUR_ADWALL_ID", getContext().getSharedPreferences("LifeSlideLoginPreferences", Context.MODE_PRIVATE).getString("LOGIN_CREDENTIALS_ID", "0"));
                startActivity(offersIntent);
            }
        });

        seldaraLayout = (RelativeLayout) view.findViewById(R.id.seldara);
        seldaraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ResultCallbacks) activity).onCancel();

                // offerWall is assigned in onResume, which runs before the user can tap this view.
                offerWall.showOfferWall(getContext());
            }
        });

        videosLayout = (RelativeLayout) view.findViewById(R.id.videos);
        videosLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only shows a notice; nothing is loaded here.
                ToastHelper.showToast(activity, R.string.implementing_feature);
            }
        });

        // Without this, onCreateOptionsMenu is not called and menu stays null.
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public final void onConnected(Bundle bundle) {
    }

    final void loadAd() {
        // Each call starts a new thread, so calls from onResume and from the refresh paths in
        // OverviewCallback and ErrorCallback can run at the same time.
        new AdLoaderThread(this).start();
    }

    // Picks a random ad id, either from the in-house list or from the third-party list
    final boolean pickAd() {
        try {
            // Both sets hold numeric ids that become layoutType; a missing set leaves its count at
            // 0.
            Set<String> lifeslideAds = PreferenceManager.getDefaultSharedPreferences(getContext()).getStringSet("ads_list_ls", null);
            Set<String> thirdPartyAds = PreferenceManager.getDefaultSharedPreferences(getContext()).getStringSet("ads_list_3", null);

            int lifeslideCount = 0;
            int thirdPartyCount = 0;

            // A list only counts when its own switch preference, which defaults to true, is on.
            if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("ads_lifeslide", true) && lifeslideAds != null) {
                lifeslideCount = lifeslideAds.size();
            }

            if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("ads_thirth_party", true) && thirdPartyAds != null) {
                thirdPartyCount = thirdPartyAds.size();
            }

            // When shouldRefresh with false returns false, id "5" is removed from the third-party
            // choices; a copy is made because the set returned by getStringSet must not be
            // modified.
            if (!adManager.shouldRefresh(getContext(), false) && thirdPartyCount > 0 && thirdPartyAds.contains("5")) {
                thirdPartyAds = new HashSet<>(thirdPartyAds);
                thirdPartyAds.remove("5");

                thirdPartyCount--;
            }

            if (lifeslideCount + thirdPartyCount == 0) {
                return false;
            }

            Random random = new Random();

            // Example: with 3 in-house ids, 2 third-party ids and adPercent 30, nextInt(100)
            // values 0 to 29 pick in-house, about 30% of the time; if either list is empty, the
            // other is used.
            if (lifeslideCount == 0) {
                lifeslideAdShown = false;

                // The index is below the set's size, so toArray stays in range; a non-numeric id
                // throws and the catch returns false.
                layoutType = Integer.parseInt((String) thirdPartyAds.toArray()[random.nextInt(thirdPartyCount)]);
            } else if (thirdPartyCount == 0 || random.nextInt(100) < ServiceManager.adPercent) {
                lifeslideAdShown = true;

                layoutType = Integer.parseInt((String) lifeslideAds.toArray()[random.nextInt(lifeslideCount)]);
            } else {
                lifeslideAdShown = false;

                layoutType = Integer.parseInt((String) thirdPartyAds.toArray()[random.nextInt(thirdPartyCount)]);
            }

            return true;
        } catch (Exception x) {
            x.printStackTrace();

            return false;
        }
    }

    @Override
    public final void onConnectionSuspended(int i) {
    }

    @Override
    public final void onConnectionFailed(ConnectionResult connectionResult) {
        // Clearing the client makes the next daily response build and connect a new one.
        googleApiClient = null;
    }

    @Override
    public final void onAdLeftApplication() {
        // Once the user leaves the app through an ad, the other screens that are still open are
        // closed.
        if (MainActivity.instance != null) {
            MainActivity.instance.finish();
        }

        if (SettingsActivity.instance != null) {
            SettingsActivity.instance.finish();
        }
    }

    @Override
    public final void onAdClosed() {
        try {
            // Reports the close on a fixed path that does not depend on layoutType; the response
            // is not handled.
            ApiPostRequest request = new ApiPostRequest("/v0.5/ads/v/24/", "");
            apiClient.execute(request, false);
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    @Override
    public final void onAdClicked() {
        // Called with true here, while pickAd and AdOverlayRunnable only probe it with false.
        adManager.shouldRefresh(getContext(), true);

        try {
            // Example: layoutType 2 posts to /v0.5/ads/c/22/.
            ApiPostRequest request = new ApiPostRequest("/v0.5/ads/c/" + (layoutType + 20) + "/", "");
            request.addCallback(201, new ResponseCallback() {
                public void onResponse(ApiResponse response) throws Exception {
                    // The server sends the delay in hours
                    ServiceManager.serviceDelay = (int) (((Number) ((Map) new org.json.simple.parser.JSONParser().parse(response.body)).get("delay")).floatValue() * 60f * 60f * 1000f);

                    // Example: a delay of 0.5 gives 0.5 × 3,600,000 = 1,800,000 ms, which is also
                    // persisted as SERVICE_DELAY.
                    PreferenceEditors.getServiceEditor(getContext())
                    .putLong("SERVICE_DELAY", ServiceManager.serviceDelay)
                    .commit();

                    // Both the 201 path and the fallback path finish the host activity, so any
                    // response to a click ends this screen.
                    getActivity().finish();
                }
            });
            request.addCallback(ResultCode.OTHERWISE, new ResponseCallback() {
                public void onResponse(ApiResponse response) throws Exception {
                    getActivity().finish();
                }
            });
            apiClient.execute(request, false);
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    @Override
    public final void onAdShown() {
        // Uses the same +20 offset as onAdClicked, then swaps the spinner for the success view.
        ApiPostRequest request = new ApiPostRequest("/v0.5/ads/v/" + (layoutType + 20) + "/", "");
        // The view report's response is ignored; the spinner is swapped whatever the server
        // answers.
        apiClient.execute(request, false);

        loadingLayout.setVisibility(View.INVISIBLE);
        successLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onRewardedVideoAdLoaded() {
        // Shows the video as soon as it has loaded, without waiting for user input.
        if (rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.show();
        }
    }

    @Override
    public final void onRewardedVideoAdOpened() {
    }

    @Override
    public final void onRewardedVideoStarted() {
        // Start mark for the watch time sent in onRewarded.
        startTime = System.currentTimeMillis();
    }

    @Override
    public final void onRewardedVideoAdClosed() {
    }

    @Override
    public final void onRewarded(RewardItem rewardItem) {
        // Example: a video started 45,300 ms earlier requests /thirdparty/provider/admob/45/,
        // because integer division drops the remainder.
        ApiRequest request = new ApiRequest("/thirdparty/provider/admob/" + ((System.currentTimeMillis() - startTime) / 1000L) + "/");

        // Other status codes leave thirdPartyLimitReached unchanged.
        request.addCallback(412, new ResponseCallback() {
            public void onResponse(ApiResponse response) throws Exception {
                thirdPartyLimitReached = true;
            }
        });
        request.addCallback(200, new ResponseCallback() {
            public void onResponse(ApiResponse response) throws Exception {
                thirdPartyLimitReached = false;
            }
        });

        apiClient.execute(request, false);
    }

    @Override
    public final void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public final void onRewardedVideoAdFailedToLoad(int errorCode) {
    }

    @Override
    public final void onRewardedVideoCompleted() {
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main_menu, menu);

        if (menu != null) {
            // Saved so DashboardEnabledCallback, DashboardDisabledCallback and onActivityResult
            // can change the bell icon later.
            this.menu = menu;

            final MenuItem item = menu.findItem(R.id.action_dashboard);

            if (item != null) {
                try {
                    SharedPreferences preferences = getContext().getSharedPreferences("LifeSlideDataPreferences", Context.MODE_PRIVATE);

                    // DATA_DASHBOARD is written by the dashboard callbacks, so the icon starts
                    // from the last stored state.
                    if (preferences.getBoolean("DATA_DASHBOARD", false)) {
                        item.setIcon(R.drawable.ic_bell_noticed);
                    } else {
                        item.setIcon(R.drawable.ic_bell);
                    }
                } catch (Exception x) {
                    x.printStackTrace();
                }
            }
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_dashboard) {
            // Keeps onPause from finishing the activity while the dashboard is in front.
            dashboardOpened = true;

            // Request code 42 is matched in onActivityResult.
            activity.startActivityForResult(new Intent(activity, DashboardActivity.class), 42);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // Only a RESULT_OK return from the dashboard refreshes the bell; every other result is
            // passed to the Facebook CallbackManager.
            if (requestCode == 42 && resultCode == Activity.RESULT_OK) {
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // The icon is read again from DATA_DASHBOARD rather than from the
                            // result intent.
                            MenuItem item = menu.findItem(R.id.action_dashboard);

                            if (item != null) {
                                SharedPreferences preferences = getContext().getSharedPreferences("LifeSlideDataPreferences", Context.MODE_PRIVATE);

                                if (preferences.getBoolean("DATA_DASHBOARD", false)) {
                                    item.setIcon(R.drawable.ic_bell_noticed);
                                } else {
                                    item.setIcon(R.drawable.ic_bell);
                                }
                            }
                        }
                    });
                }
            } else {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    public final void onResume() {
        super.onResume();

        // Cleared on each resume, so only a dashboard opened after this resume keeps the activity
        // alive past the next pause.
        dashboardOpened = false;

        activity = getActivity();

        // A fresh client with request and auth interceptors is built on every resume; loadAd below
        // relies on it.
        apiClient = ApiClient.create(getContext(), "https://api.service.example/");
        apiClient.addInterceptor(new RequestInterceptor());
        apiClient.addInterceptor(new AuthInterceptor(getContext()));

        // The manager is created and initialised once and kept in LockService.widgetState, so
        // later fragments reuse it.
        if (adManager == null) {
            if (LockService.widgetState == null) {
                LockService.widgetState = new ServiceManager(this, getActivity());
                LockService.widgetState.initServices();
            }

            adManager = LockService.widgetState;
        }

        FragmentActivity hostActivity = getActivity();

        // Services are reattached on every resume so they point at the current fragment and
        // activity.
        for (AdService service : adManager.services) {
            service.attach(this, hostActivity);
        }

        offerWall = SeldaRa.get();
        // The player id falls back to "100"; setNumber below parses the same string, so it must be
        // a decimal int or onResume throws NumberFormatException.
        offerWall.setPlayerId(getContext().getSharedPreferences("LifeSlideLoginPreferences", Context.MODE_PRIVATE).getString("LOGIN_CREDENTIALS_ID", "100"));

        com.seldara.android.PlayerMetaData.Builder metaDataBuilder = new com.seldara.android.PlayerMetaData.Builder();
        metaDataBuilder.setText(getContext().getSharedPreferences("LifeSlideLoginPreferences", Context.MODE_PRIVATE).getString("LOGIN_CREDENTIALS_ID", "100"));
        metaDataBuilder.setNumber(Integer.parseInt(getContext().getSharedPreferences("LifeSlideLoginPreferences", Context.MODE_PRIVATE).getString("LOGIN_CREDENTIALS_ID", "100")));
        metaDataBuilder.setCustoms(getContext().getSharedPreferences("LifeSlideLoginPreferences", Context.MODE_PRIVATE).getString("LOGIN_CREDENTIALS_ID", "100"), getContext().getSharedPreferences("LifeSlideLoginPreferences", Context.MODE_PRIVATE).getString("LOGIN_CREDENTIALS_ID", "100"), getContext().getSharedPreferences("LifeSlideLoginPreferences", Context.MODE_PRIVATE).getString("LOGIN_CREDENTIALS_ID", "100"), getContext().getSharedPreferences("LifeSlideLoginPreferences", Context.MODE_PRIVATE).getString("LOGIN_CREDENTIALS_ID", "100"), getContext().getSharedPreferences("LifeSlideLoginPreferences", Context.MODE_PRIVATE).getString("LOGIN_CREDENTIALS_ID", "100"));
        offerWall.setPlayerMetaData(metaDataBuilder.build());

        // Runs after apiClient, adManager and offerWall are set, since the loader thread and its
        // callbacks use them.
        loadAd();

        if (thirdPartyLimitReached) {
            ToastHelper.showToast(getActivity(), R.string.fragment_third_party_limit);
        }
    }

    public final void onPause() {
        ((ResultCallbacks) activity).onRefresh();

        if (thirdPartyLimitReached) {
            ToastHelper.showToast(getActivity(), R.string.fragment_third_party_limit);
        }

        // Leaving the screen finishes the host unless the dashboard was opened from the menu.
        if (!dashboardOpened) {
            getActivity().finish();
        }

        super.onPause();
    }

    @Override
    public final void onDestroy() {
        try {
            if (countdownTimer != null) {
                countdownTimer.cancel();
            }

            // Nulling the field also makes a still-running CountdownTimer cancel itself on its
            // next tick.
            countdownTimer = null;
        } catch (Exception x) {
            x.printStackTrace();
        }

        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }

        try {
            // Tears down the shared manager's services, then calls prepareService on it; the
            // manager itself stays in LockService.widgetState.
            adManager.destroyServices();

            adManager.prepareService();
        } catch (Exception x) {
            x.printStackTrace();
        }

        super.onDestroy();
    }
}
