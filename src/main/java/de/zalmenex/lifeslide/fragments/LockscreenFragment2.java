/*
 * Runs the lock screen page. onCreateView inflates the layout, builds an HTTP client with two
 * interceptors, starts a location client and an ad manager, wires three buttons and registers a
 * receiver for screen-on, screen-off and user-present broadcasts. When the screen is on at
 * creation, or turns on later, loadAd runs on a worker thread: it requests the daily counters
 * (shown by DailyCallback), refreshes the last location, picks an ad type with chooseAd and shows
 * it on the UI thread. The ad manager reports shown, clicked, closed and left-app events back
 * through the LoadStateListener methods, which post them to the server. Screen-off and onDestroy
 * tear the ad down and stop the clock timer.
 */
package de.zalmenex.lifeslide.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.gson.GsonBuilder;

import de.zalmenex.lifeslide.R;
import de.zalmenex.lifeslide.activities.MainActivity;
import de.zalmenex.lifeslide.activities.RequestPermissionsActivity;
import de.zalmenex.lifeslide.activities.SettingsActivity;
import de.zalmenex.lifeslide.adapters.ObjectAdapters.Daily;
import de.zalmenex.lifeslide.core.PreferenceEditors;
import de.zalmenex.lifeslide.callbacks.LoadStateListener;
import de.zalmenex.lifeslide.network.AuthInterceptor;
import de.zalmenex.lifeslide.services.manager.ServiceManager;
import http.ApiClient;
import http.ApiResponse;
import http.callbacks.ResponseCallback;
import http.interceptors.RequestInterceptor;
import http.requests.ApiPostRequest;
import http.requests.ApiRequest;
import http.types.ResultCode;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * adIndex and showLifeslideAd are written by chooseAd on loadAd's worker thread. adIndex is read
 * later by the UI runnable and by the shown and click reports, so a new loadAd can change what
 * those reports send.
 */
public final class LockscreenFragment2 extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LoadStateListener {
    /**
     * Static, so every instance shares it. It is set by the screen receivers (this page's, and
     * LockService's before it opens a page) and is read in onCreateView to decide whether to load
     * an ad at once.
     */
    public static boolean screenOn;
    /**
     * A new client is created on each onCreateView, so requests from an older view go through the
     * client that was current when they ran.
     */
    private ApiClient apiClient;
    /**
     * Created once and kept if the view is created again; initServices still runs on every
     * onCreateView.
     */
    ServiceManager adManager;
    private Activity activity;
    private GoogleApiClient locationClient;
    private Location lastLocation;
    /**
     * Parsed from a preference string by chooseAd. It picks the layout in loadAd (1 banner, 2
     * medium, 3 large, anything else small), and adIndex + 20 is the id in the shown and click
     * report paths.
     */
    int adIndex;
    /**
     * Records which pool, first-party or third-party, chooseAd drew adIndex from.
     */
    private boolean showLifeslideAd;
    private View rootView;
    private RelativeLayout adContainer;
    private TextView overlayView;
    private TextView timeView;
    private FloatingActionButton shareButton;
    private FloatingActionButton unlockButton;
    private FloatingActionButton rewardButton;
    TextView unlocksView;
    TextView friendsView;

    TextView rewardView;
    /**
     * 24-hour hours and minutes, used only by the clock timer on API level 16.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * Non-null only while the clock ticks; null is the signal for onCreateView and the screen-on
     * branch to start a new one.
     */
    private Timer clockTimer;
    /**
     * One receiver instance, registered in onCreateView and unregistered in onDestroy.
     */
    private BroadcastReceiver screenReceiver = new ScreenStateReceiver();

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_lockscreen, container, false);
        this.activity = getActivity();

        // Interceptors are added in this order, request interceptor before auth interceptor, on
        // every newly created client.
        this.apiClient = ApiClient.create(getContext(), "https://api.lockscreen-app.example/");
        this.apiClient.addInterceptor(new RequestInterceptor());
        this.apiClient.addInterceptor(new AuthInterceptor(getContext()));

        // An existing client is reused. onConnectionFailed sets it to null, so the next
        // onCreateView builds a fresh one.
        if (this.locationClient == null) {
            this.locationClient = new GoogleApiClient.Builder(getContext()).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
        }
        // Connecting is asynchronous; the location is first read in onConnected, not here.
        if (!(this.locationClient == null || this.locationClient.isConnected())) {
            this.locationClient.connect();
        }
        if (this.adManager == null) {
            this.adManager = new ServiceManager(this, getActivity());
        }
        this.adManager.initServices();

        this.adContainer = (RelativeLayout) this.rootView.findViewById(R.id.ad);
        this.rewardView = (TextView) this.rootView.findViewById(R.id.reward);
        this.unlocksView = (TextView) this.rootView.findViewById(R.id.unlocks);
        this.friendsView = (TextView) this.rootView.findViewById(R.id.friends);
        this.shareButton = (FloatingActionButton) this.rootView.findViewById(R.id.action_share_app);
        this.unlockButton = (FloatingActionButton) this.rootView.findViewById(R.id.action_unlock);
        this.rewardButton = (FloatingActionButton) this.rootView.findViewById(R.id.action_reward);

        // Share and reward both open MainActivity with an "open" extra (10 for share, 5 for
        // reward) through a sent PendingIntent. Both use request code 0 with FLAG_UPDATE_CURRENT,
        // so they share one PendingIntent, and each send replaces its extras.
        // FLAG_ACTIVITY_SINGLE_TOP reuses an instance already on top.
        this.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                try {
                    Intent intent = new Intent(LockscreenFragment2.this.getContext(), MainActivity.class);
                    intent.putExtra("open", 10);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    PendingIntent.getActivity(LockscreenFragment2.this.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE).send();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Unlocking only finishes the hosting activity; the null check covers a click after
        // detach.
        this.unlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (LockscreenFragment2.this.getActivity() != null) {
                    LockscreenFragment2.this.getActivity().finish();
                }
            }
        });

        this.rewardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                try {
                    Intent intent = new Intent(LockscreenFragment2.this.getContext(), MainActivity.class);
                    intent.putExtra("open", 5);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    PendingIntent.getActivity(LockscreenFragment2.this.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE).send();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The clock text is driven by hand only on API level 16. It ticks from delay 0 every 1000
        // ms. The TimerTask runs on the timer's own thread, so it moves to the UI thread for
        // setText.
        if (Build.VERSION.SDK_INT == 16) {
            this.timeView = (TextView) this.rootView.findViewById(R.id.time);
            if (this.clockTimer == null) {
                this.clockTimer = new Timer();
                this.clockTimer.schedule(new TimerTask() {
                    @Override
                    public final void run() {
                        LockscreenFragment2.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                LockscreenFragment2.this.timeView.setText(LockscreenFragment2.this.timeFormat.format(Calendar.getInstance().getTime()));
                            }
                        });
                    }
                }, 0, 1000);
            }
        }

        // The receiver is registered only after all views are bound, because onReceive uses
        // adContainer.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        getActivity().registerReceiver(this.screenReceiver, filter);
        // screenOn is static, so a value set before this page existed decides whether an ad loads
        // now or waits for the next screen-on broadcast.
        if (screenOn) {
            loadAd();
        }
        return this.rootView;
    }


    /**
     * The request, the location read and chooseAd run on a new thread. Only view changes go back
     * to the UI thread, through the activity field that onResume refreshes.
     */
    private void loadAd() {
        new Thread() {
            @Override
            public final void run() {
                ApiRequest request = new ApiRequest("/v0.5/my/daily/");
                // Only a 200 response reaches DailyCallback; other codes have no handler on this
                // request.
                request.addCallback(200, new DailyCallback(LockscreenFragment2.this));
                LockscreenFragment2.this.apiClient.execute(request, true);
                LockscreenFragment2.this.updateLocation();
                // When chooseAd returns false nothing is shown, and the container keeps whatever
                // it held.
                if (LockscreenFragment2.this.chooseAd()) {
                    LockscreenFragment2.this.activity.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            try {
                                // Old ad views are cleared before the manager fills the container
                                // again.
                                LockscreenFragment2.this.adContainer.removeAllViews();
                                LockscreenFragment2.this.overlayView = new TextView(LockscreenFragment2.this.getContext());
                                // When shouldRefresh(false) returns false, the overlay is centred
                                // and transparent, and a tap darkens it and shows the
                                // too-many-unlocks text. Otherwise it is a plain new TextView.
                                // Either way it is handed to the manager along with the container.
                                if (!LockscreenFragment2.this.adManager.shouldRefresh(LockscreenFragment2.this.getContext(), false)) {
                                    LockscreenFragment2.this.overlayView.setGravity(Gravity.CENTER);
                                    LockscreenFragment2.this.overlayView.setBackgroundResource(R.color.transparent);
                                    LockscreenFragment2.this.overlayView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public final void onClick(View v) {
                                            LockscreenFragment2.this.overlayView.setBackgroundResource(R.color.black_transparent);
                                            LockscreenFragment2.this.overlayView.setText(R.string.fragment_overlay_too_many_unlocks);
                                        }
                                    });
                                }
                                RelativeLayout relativeLayout = LockscreenFragment2.this.adContainer;
                                TextView overlay = LockscreenFragment2.this.overlayView;
                                // For example, adIndex 2 calls showNativeMedium. Any value other
                                // than 1, 2 or 3 falls to the small native layout.
                                switch (LockscreenFragment2.this.adIndex) {
                                    case 1:
                                        LockscreenFragment2.this.adManager.showBanner(relativeLayout, overlay);
                                        break;
                                    case 2:
                                        LockscreenFragment2.this.adManager.showNativeMedium(relativeLayout, overlay);
                                        break;
                                    case 3:
                                        LockscreenFragment2.this.adManager.showNativeLarge(relativeLayout, overlay);
                                        break;
                                    default:
                                        LockscreenFragment2.this.adManager.showNativeSmall(relativeLayout, overlay);
                                        break;
                                }
                                // The advertiser config is fetched only after the chosen ad was
                                // requested, and only when no exception came before it.
                                LockscreenFragment2.this.adManager.fetchAdvertiserConfig();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Each pool counts only when its enable flag (default true) is on and its string set exists.
     * Returns true after setting adIndex when either pool has entries. Returns false when both are
     * empty or when anything throws, for example an entry that is not an integer.
     */
    private boolean chooseAd() {
        try {
            int lifeslideCount;
            Set<String> lifeslideAds = PreferenceManager.getDefaultSharedPreferences(getContext()).getStringSet("ads_list_ls", null);
            Set<String> thirdPartyAds = PreferenceManager.getDefaultSharedPreferences(getContext()).getStringSet("ads_list_3", null);
            if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("ads_lifeslide", true) && lifeslideAds != null) {
                lifeslideCount = lifeslideAds.size();
            } else {
                lifeslideCount = 0;
            }
            int thirdPartyCount;
            if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("ads_thirth_party", true) && thirdPartyAds != null) {
                thirdPartyCount = thirdPartyAds.size();
            } else {
                thirdPartyCount = 0;
            }
            // When shouldRefresh(false) returns false, entry "5" is dropped from the third-party
            // pool. It is removed from a copy so the stored set itself stays unchanged. Example:
            // {"1","5"} becomes {"1"} with count 1; {"5"} alone leaves count 0.
            if (thirdPartyCount > 0 && !this.adManager.shouldRefresh(getContext(), false) && thirdPartyAds.contains("5")) {
                thirdPartyAds = new HashSet<>(thirdPartyAds);
                thirdPartyAds.remove("5");
                thirdPartyCount--;
            }
            // Pick order: an empty first-party pool means a uniform third-party pick. An empty
            // third-party pool means a first-party pick. With both non-empty, nextInt(100) yields
            // 0 to 99, so adPercent 30 picks first-party on 30 of the 100 values. The set's
            // iteration order does not matter, because the index is random.
            if (lifeslideCount + thirdPartyCount != 0) {
                Random random = new Random();
                if (lifeslideCount == 0) {
                    this.showLifeslideAd = false;
                    this.adIndex = Integer.parseInt((String) thirdPartyAds.toArray()[random.nextInt(thirdPartyCount)]);
                } else if (thirdPartyCount == 0 || random.nextInt(100) < ServiceManager.adPercent) {
                    this.showLifeslideAd = true;
                    this.adIndex = Integer.parseInt((String) lifeslideAds.toArray()[random.nextInt(lifeslideCount)]);
                } else {
                    this.showLifeslideAd = false;
                    this.adIndex = Integer.parseInt((String) thirdPartyAds.toArray()[random.nextInt(thirdPartyCount)]);
                }
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Needs the fine-location permission and a non-null client. On any exception the stack trace
     * is printed and lastLocation keeps its previous value. Called both from loadAd's worker
     * thread and from onConnected.
     */
    private void updateLocation() {
        try {
            if (RequestPermissionsActivity.isPermissionGranted(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) && this.locationClient != null) {
                this.lastLocation = LocationServices.FusedLocationApi.getLastLocation(this.locationClient);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onAdLeftApplication() {
        // Closes any open main or settings screen as soon as the user leaves the app through an ad.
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
            // A closed ad always posts an empty body to the fixed view id 24, whatever adIndex is,
            // and registers no response callbacks.
            this.apiClient.execute(new ApiPostRequest("/v0.5/ads/v/24/", ""), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onAdClicked() {
        // A click both calls shouldRefresh with true and reports the click for adIndex + 20. For
        // example, adIndex 2 posts to "/v0.5/ads/c/22/".
        this.adManager.shouldRefresh(getContext(), true);
        try {
            ApiPostRequest postRequest = new ApiPostRequest("/v0.5/ads/c/" + (this.adIndex + 20) + "/", "");
            // A 201 response applies the server's delay and then finishes the page. Every other
            // code finishes without a delay change, so the page closes after any response. If an
            // exception is thrown before execute, nothing finishes.
            postRequest.addCallback(201, new ResponseCallback() {
                @Override
                public final void onResponse(ApiResponse response) throws Exception {
                    // "delay" is given in hours
                    ServiceManager.serviceDelay = (int) (((Number) ((Map) new org.json.simple.parser.JSONParser().parse(response.body)).get("delay")).floatValue() * 60.0f * 60.0f * 1000.0f);
                    // Example: delay 0.5 hours gives 0.5 × 3600 × 1000 = 1,800,000 ms. The value
                    // is kept in the static field and written under SERVICE_DELAY with commit,
                    // which writes synchronously.
                    PreferenceEditors.getServiceEditor(LockscreenFragment2.this.getContext()).putLong("SERVICE_DELAY", ServiceManager.serviceDelay).commit();
                    if (LockscreenFragment2.this.getActivity() != null) {
                        LockscreenFragment2.this.getActivity().finish();
                    }
                }
            });
            postRequest.addCallback(ResultCode.OTHERWISE, new ResponseCallback() {
                @Override
                public final void onResponse(ApiResponse response) throws Exception {
                    if (LockscreenFragment2.this.getActivity() != null) {
                        LockscreenFragment2.this.getActivity().finish();
                    }
                }
            });
            this.apiClient.execute(postRequest, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onAdShown() {
        // Example: adIndex 3 posts an empty body to "/v0.5/ads/v/23/".
        this.apiClient.execute(new ApiPostRequest("/v0.5/ads/v/" + (this.adIndex + 20) + "/", ""), false);
    }

    @Override
    public final void onConnected(Bundle bundle) {
        // The first location read after connecting; later reads come from loadAd.
        updateLocation();
    }

    @Override
    public final void onConnectionSuspended(int i) {
    }

    @Override
    public final void onConnectionFailed(ConnectionResult connectionResult) {
        // With the client null, updateLocation skips reading and the next onCreateView builds a
        // new client.
        this.locationClient = null;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Refreshed so loadAd's UI runnable posts to the activity currently hosting this page.
        this.activity = getActivity();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            // Unregistering a receiver that was never registered throws, so it is wrapped to let
            // the rest of the teardown run.
            getActivity().unregisterReceiver(this.screenReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stops the clock and clears the field, matching the check in the screen-on branch.
        if (Build.VERSION.SDK_INT == 16) {
            try {
                if (this.clockTimer != null) {
                    this.clockTimer.cancel();
                    this.clockTimer = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // Same teardown as screen-off: services are destroyed and then prepared again, in that
            // order.
            this.adManager.destroyServices();
            this.adManager.prepareService();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.adContainer.removeAllViews();
        // Disconnects only a connected client; a client still connecting is left as is.
        if ((this.locationClient != null) && this.locationClient.isConnected()) {
            this.locationClient.disconnect();
        }
    }

    /**
     * Every action is ignored while ROOT_DETECTED is true in the "LifeSlideRootPreferences" file.
     * Any exception is printed, not thrown.
     */
    class ScreenStateReceiver extends BroadcastReceiver {
        ScreenStateReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            try {
                if (!context.getSharedPreferences("LifeSlideRootPreferences", Context.MODE_PRIVATE).getBoolean("ROOT_DETECTED", false)) {
                    String action = intent.getAction();
                    // Screen-on sets the shared flag, restarts the clock on API level 16 if it was
                    // stopped, and always loads a new ad.
                    if (action.equals(Intent.ACTION_SCREEN_ON)) {
                        LockscreenFragment2.screenOn = true;
                        if (Build.VERSION.SDK_INT == 16 && LockscreenFragment2.this.clockTimer == null) {
                            LockscreenFragment2.this.clockTimer = new Timer();
                            LockscreenFragment2.this.clockTimer.schedule(new TimerTask() {
                                @Override
                                public final void run() {
                                    LockscreenFragment2.this.getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public final void run() {
                                            LockscreenFragment2.this.timeView.setText(LockscreenFragment2.this.timeFormat.format(Calendar.getInstance().getTime()));
                                        }
                                    });
                                }
                            }, 0, 1000);
                        }
                        LockscreenFragment2.this.loadAd();
                    } else if (action.equals(Intent.ACTION_USER_PRESENT)) {
                        // nothing to do when the user unlocks
                    } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                        // Screen-off clears the flag, stops the clock and tears the ad down, as
                        // onDestroy does. The receiver stays registered.
                        LockscreenFragment2.screenOn = false;
                        if (Build.VERSION.SDK_INT == 16) {
                            try {
                                if (LockscreenFragment2.this.clockTimer != null) {
                                    LockscreenFragment2.this.clockTimer.cancel();
                                    LockscreenFragment2.this.clockTimer = null;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            LockscreenFragment2.this.adManager.destroyServices();
                            LockscreenFragment2.this.adManager.prepareService();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        LockscreenFragment2.this.adContainer.removeAllViews();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

/**
 * Holds the fragment that issued the daily request and writes the parsed counters into its three
 * text views.
 */
final class DailyCallback extends ResponseCallback {
    final LockscreenFragment2 fragment;

    DailyCallback(LockscreenFragment2 fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onResponse(ApiResponse response) throws Exception {
        // Gson parses the body into Daily before the attach check, so a parse failure throws from
        // onResponse even for a detached fragment.
        final Daily daily = new GsonBuilder().create().fromJson(response.body, Daily.class);
        // Skipped when the fragment is no longer added; otherwise the view writes run on the UI
        // thread.
        if (this.fragment.isAdded()) {
            this.fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    DailyCallback.this.fragment.rewardView.setText(Integer.toString(daily.getReward()));
                    // Shown as current over total, for example cunlocks 3 and unlocks 10 give
                    // "3/10"; friends use the same form.
                    DailyCallback.this.fragment.unlocksView.setText(Integer.toString(daily.getCunlocks()) + "/" + Integer.toString(daily.getUnlocks()));
                    DailyCallback.this.fragment.friendsView.setText(Integer.toString(daily.getCfriends()) + "/" + Integer.toString(daily.getFriends()));
                }
            });
        }
    }
}
}
