/*
 * Shows the user's status as three animated digit tickers for total, referrals and available,
 * first from values cached in the status preferences and then from the overview endpoint. It also
 * wires buttons that switch the host's drawer section. onCreateView launches the intro once and
 * starts a three-step showcase whose item listener animates sample numbers; onResume calls
 * loadStatus(true) once that sequence has fired and no showcase is active. loadStatus refreshes,
 * then calls itself with repeat false, and only that second pass sends the follow-up requests and
 * may show the terms dialog. The host is cast to MainActivity, ShowcaseCallbacks, ResultCallbacks
 * and NavigationActivity, so it must implement all four.
 */
package de.zalmenex.lifeslide.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.login.widget.LoginButton;
import com.facebook.share.widget.ShareButton;
import com.robinhood.ticker.TickerView;

import java.lang.reflect.Method;
import java.util.ArrayList;

import de.zalmenex.lifeslide.R;
import de.zalmenex.lifeslide.activities.DashboardActivity;
import de.zalmenex.lifeslide.activities.MainActivity;
import de.zalmenex.lifeslide.activities.MainIntroActivity;
import de.zalmenex.lifeslide.activities.callbacks.ResultCallbacks;
import de.zalmenex.lifeslide.activities.callbacks.ShowcaseCallbacks;
import de.zalmenex.lifeslide.activities.navigation.HeaderUpdater;
import de.zalmenex.lifeslide.activities.navigation.NavigationActivity;
import de.zalmenex.lifeslide.adapters.ObjectAdapters.Daily;
import de.zalmenex.lifeslide.adapters.ObjectAdapters.My;
import de.zalmenex.lifeslide.core.ApiBootstrap;
import de.zalmenex.lifeslide.core.DeviceIdStore;
import de.zalmenex.lifeslide.core.DisplayUtils;
import de.zalmenex.lifeslide.core.PreferenceEditors;
import de.zalmenex.lifeslide.core.RootCheckErrorCallback;
import de.zalmenex.lifeslide.core.RootCheckResponseCallback;
import de.zalmenex.lifeslide.core.ToastHelper;
import http.ApiClient;
import http.ApiResponse;
import http.callbacks.ResponseCallback;
import http.types.CachePolicy;
import http.types.ResultCode;
import http.requests.ApiRequest;
import http.requests.PutRequest;

public class MainPageFragment extends Fragment {

  /**
   * Host activity that UI handlers and background callbacks share. onCreateView sets it and
   * onResume sets it again, so callbacks use whatever host was current at the last resume.
   */
  Activity activity;
  TickerView totalView;
  TickerView refsView;
  TickerView availableView;
  ApiClient apiClient;
  ShareButton shareButton;
  uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence showcase;
  /**
   * Created in onCreateView as the SDK's concrete manager, so the instanceof check in loadStatus
   * passes. onActivityResult forwards unmatched results to it.
   */
  com.facebook.CallbackManager callbackManager;
  LoginButton loginButton;
  /**
   * Kept from onCreateOptionsMenu so that onActivityResult can update the dashboard icon later. It
   * is null until the options menu has been created.
   */
  Menu menu;
  /**
   * Guards the terms dialog so that two loadStatus passes cannot stack two dialogs. It is set
   * before the dialog is posted to the UI thread and cleared in its dismiss listener.
   */
  boolean dialogShowing = false;
  private FloatingActionButton instantPaymentButton;
  private FloatingActionButton thirdPartyButton;
  private FloatingActionButton referralButton;
  private RelativeLayout refsHelp;
  private RelativeLayout availableHelp;

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_main_page, container, false);

    activity = getActivity();
    // Shared API client for this context and base address. Every request in this fragment runs
    // through it with its second argument set to true.
    apiClient = ApiClient.getInstance(getContext(), "https://api.service.example/");
    totalView = rootView.findViewById(R.id.total);
    refsView = rootView.findViewById(R.id.refs);
    availableView = rootView.findViewById(R.id.available);
    instantPaymentButton = rootView.findViewById(R.id.action_instant_payment);
    thirdPartyButton = rootView.findViewById(R.id.action_third_party);
    referralButton = rootView.findViewById(R.id.action_referral);
    refsHelp = rootView.findViewById(R.id.help_refs);
    availableHelp = rootView.findViewById(R.id.help_available);
    // Limits each ticker's animation alphabet to digits, so a change such as 99 to 100 rolls
    // through digits only.
    totalView.setCharacterLists("0123456789");
    refsView.setCharacterLists("0123456789");
    availableView.setCharacterLists("0123456789");
    shareButton = rootView.findViewById(R.id.share_with_fb);
    loginButton = rootView.findViewById(R.id.login_with_fb);
    callbackManager = new com.facebook.internal.CallbackManagerImpl();

    // Each of the three buttons sets the action bar title and selects a drawer position on the
    // host. The pairs are instant payment with 4, referrals with 6 and third party with 5.
    instantPaymentButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            ((MainActivity) activity)
                .getSupportActionBar()
                .setTitle(getString(R.string.main_activity_menu_item_instant_payment));
            ((MainActivity) activity).selectDrawerItem(4);
          }
        });

    referralButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            ((MainActivity) activity)
                .getSupportActionBar()
                .setTitle(getString(R.string.main_activity_menu_item_my_referrals));
            ((MainActivity) activity).selectDrawerItem(6);
          }
        });

    thirdPartyButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            ((MainActivity) activity)
                .getSupportActionBar()
                .setTitle(getString(R.string.main_activity_menu_item_third_party));
            ((MainActivity) activity).selectDrawerItem(5);
          }
        });

    // Cached values are shown at once so the tickers are not blank before the network result
    // arrives. loadStatus writes these same STATUS_* keys.
    totalView.setTextSize(
        DisplayUtils.dpToPx(
            getContext(),
            26));
    totalView.setText(
        getContext()
            .getSharedPreferences("LifeSlideStatusPreferences", Context.MODE_PRIVATE)
            .getString("STATUS_TOTAL", "0"));
    // The font shrinks by 1.2 dp per digit of the cached referral count and the result is
    // truncated to int. For example, "1579" has length 4, giving 26 − 4.8 = 21.2, so 21 dp. The
    // default "0" gives 24.8, so 24 dp.
    refsView.setTextSize(
        DisplayUtils.dpToPx(
            getContext(),
            (int)
                (
                    26.0
                    -
                    getContext()
                        .getSharedPreferences("LifeSlideStatusPreferences", Context.MODE_PRIVATE)
                        .getString("STATUS_REFS", "0")
                        .length()
                    * 1.2)));
    refsView.setText(
        getContext()
            .getSharedPreferences("LifeSlideStatusPreferences", Context.MODE_PRIVATE)
            .getString("STATUS_REFS", "0"));
    // Same rule as for the referral count, based on the length of the cached available count.
    availableView.setTextSize(
        DisplayUtils.dpToPx(
            getContext(),
            (int)
                (
                    26.0
                    -
                    getContext()
                        .getSharedPreferences("LifeSlideStatusPreferences", Context.MODE_PRIVATE)
                        .getString("STATUS_AVAILABLE", "0")
                        .length()
                    * 1.2)));
    availableView.setText(
        getContext()
            .getSharedPreferences("LifeSlideStatusPreferences", Context.MODE_PRIVATE)
            .getString("STATUS_AVAILABLE", "0"));

    // Any exception in the intro, help or showcase setup is only printed. The view is still
    // returned and the options menu is still enabled, but showcase may be left unset.
    try {
      Context context = getActivity();
      // TERMS_TUTORIAL defaults to true, so the intro activity starts on the first run. The flag
      // is then committed synchronously to false so the intro is not shown again.
      if (context.getSharedPreferences("LifeSlidePermissionsPreferences", Context.MODE_PRIVATE)
          .getBoolean("TERMS_TUTORIAL", true)) {
        Intent myIntent = new Intent(getContext(), MainIntroActivity.class);
        startActivity(myIntent);
        PreferenceEditors.getPermissionsEditor(context).putBoolean("TERMS_TUTORIAL", false).commit();
      }

      // The mask colour comes from the current theme's showcase_mask attribute. It is shared by
      // the sequence config and by both single help showcases.
      TypedValue typedValue = new TypedValue();
      activity.getTheme().resolveAttribute(R.attr.showcase_mask, typedValue, true);
      final int data = typedValue.data;
      final uk.co.deanwild.materialshowcaseview.ShowcaseConfig config = new uk.co.deanwild.materialshowcaseview.ShowcaseConfig();
      // Items of the sequence appear with a 200 ms delay.
      config.mDelay = 200L;
      config.mMaskColour = data;
      // Tapping the referrals help area shows a single showcase over refsView. Its single-use key
      // is the current time, so each tap uses a new key and the showcase can show again.
      refsHelp.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              // The click already runs on the UI thread. runOnUiThread therefore executes the
              // builder immediately.
              activity.runOnUiThread(
                  new Runnable() {
                    @Override
                    public void run() {
                      new uk.co.deanwild.materialshowcaseview.MaterialShowcaseView.Builder(activity)
                          .setTarget(refsView)
                          .withRectangleShape()
                          .setMaskColour(data)
                          .setDismissOnTouch(true)
                          .setDismissText(getString(R.string.showcase_got_it))
                          .setContentText(getString(R.string.showcase_fragment_main_page_2))
                          .singleUse(Long.toString(System.currentTimeMillis()))
                          .setListener(
                              new uk.co.deanwild.materialshowcaseview.IShowcaseListener() {

                                public void onShowcaseDisplayed() {
                                  ((ShowcaseCallbacks) activity).onShowcaseCompleted();
                                }

                                public void onShowcaseDismissed() {
                                  ((ShowcaseCallbacks) activity).onShowcaseSkipped();
                                }
                              })
                          .show();
                    }
                  });
            }
          });
      // Same as the referrals help, but it targets availableView with the third showcase text. The
      // builder calls come in a different order to the same effect.
      availableHelp.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              activity.runOnUiThread(
                  new Runnable() {
                    @Override
                    public void run() {
                      new uk.co.deanwild.materialshowcaseview.MaterialShowcaseView.Builder(activity)
                          .setTarget(availableView)
                          .setDismissOnTouch(true)
                          .setDismissText(getString(R.string.showcase_got_it))
                          .setContentText(getString(R.string.showcase_fragment_main_page_3))
                          .withRectangleShape()
                          .setMaskColour(data)
                          .setListener(
                              new uk.co.deanwild.materialshowcaseview.IShowcaseListener() {

                                public void onShowcaseDisplayed() {
                                  ((ShowcaseCallbacks) activity).onShowcaseCompleted();
                                }

                                public void onShowcaseDismissed() {
                                  ((ShowcaseCallbacks) activity).onShowcaseSkipped();
                                }
                              })
                          .singleUse(Long.toString(System.currentTimeMillis()))
                          .show();
                    }
                  });
            }
          });
      // The sequence ID joins a fixed prefix, the stored login ID (default "0") and this class
      // name. The library therefore records whether the sequence has fired separately for each
      // logged-in account.
      showcase =
          new uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence(
              activity,
              "jk56kfadh5asd"
                  + getContext()
                  .getSharedPreferences("LifeSlideLoginPreferences", Context.MODE_PRIVATE)
                  .getString("LOGIN_CREDENTIALS_ID", "0")
                  + getClass().getName());
      showcase.mConfig = config;
      showcase.mOnItemShownListener =
          new uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence.OnSequenceItemShownListener() {

            // Called as each of the three items appears. itemNumber follows the order of the
            // addSequenceItem calls below: 0 is total, 1 is refs and 2 is available.
            public void onShow(uk.co.deanwild.materialshowcaseview.MaterialShowcaseView showcaseView, int itemNumber) {
              // let a tap anywhere dismiss the showcase view
              try {
                // Turns on tap-anywhere dismissal through reflection on the shown view. If the
                // method is missing, the item stays with its default dismissal and the exception
                // is only printed.
                Method method = showcaseView.getClass().getDeclaredMethod("setDismissOnTouch", boolean.class);
                method.setAccessible(true);
                method.invoke(showcaseView, true);
              } catch (Exception ignored) {
                ignored.printStackTrace();
              }
              switch (itemNumber) {
                // The first item clears all three tickers and asks the host to refresh. Total is
                // then set to "0" and animates over 1500 ms up to the fixed number.
                case 0:
                  ((ShowcaseCallbacks) activity).onShowcaseCompleted();
                  totalView.setText("0");
                  refsView.setText("0");
                  availableView.setText("0");
                  ((ResultCallbacks) activity).onRefresh();
                  totalView.setAnimationDuration(1500L);
                  // Integer.toString(0).replaceAll(...) evaluates to "0". Setting it first gives
                  // the ticker a zero start value for the roll to the next setText.
                  totalView.setText(Integer.toString(0).replaceAll("[0-9]", "0"));
                  totalView.setText(Integer.toString(7579));
                  break;
                case 1:
                  // The second item animates refsView from 0 to its fixed sample number.
                  refsView.setAnimationDuration(1500L);
                  refsView.setText(Integer.toString(0).replaceAll("[0-9]", "0"));
                  refsView.setText(Integer.toString(1579));
                  break;
                case 2:
                  // available
                  availableView.setAnimationDuration(1500L);
                  availableView.setText(Integer.toString(0).replaceAll("[0-9]", "0"));
                  availableView.setText(Integer.toString(2547));
                  break;
                default:
                  break;
              }
            }
          };
      // Item dismissals go to ShowcaseSequenceListener, which holds this fragment.
      showcase.mOnItemDismissedListener = new ShowcaseSequenceListener(this);
      // The order of these calls defines itemNumber in onShow above.
      showcase.addSequenceItem(
          totalView,
          getString(R.string.showcase_fragment_main_page_1),
          getString(R.string.showcase_got_it));
      showcase.addSequenceItem(
          refsView,
          getString(R.string.showcase_fragment_main_page_2),
          getString(R.string.showcase_got_it));
      showcase.addSequenceItem(
          availableView,
          getString(R.string.showcase_fragment_main_page_3),
          getString(R.string.showcase_got_it));

      // Starts the sequence. The library's fired record for the ID decides whether it shows again,
      // and onResume checks that record through hasFired().
      showcase.start();
    } catch (Exception ignored) {
      ignored.printStackTrace();
    }

    setHasOptionsMenu(true);

    return rootView;
  }

  /**
   * True exactly when com.facebook.AccessToken.getCurrentAccessToken() returns non-null.
   */
  public static boolean isFacebookLoggedIn() {
    return com.facebook.AccessToken.getCurrentAccessToken() != null;
  }

  /**
   * repeat true sends the overview request with a REFRESH cache policy. Its success or failure
   * callback then calls loadStatus(false), which sends the request with the default policy. Only
   * the success callback of that second pass runs the follow-up work below. Each call starts its
   * own thread only to build and submit requests; the callbacks post view changes through
   * activity.runOnUiThread.
   */
  final void loadStatus(final boolean repeat) {
    new Thread(
            new Runnable() {
              @Override
              public void run() {
                ApiRequest apiRequest = new ApiRequest("/v0.5/my/overview/");
                apiRequest.addCallback(
                    200,
                    new ResponseCallback() {
                      @Override
                      public void onResponse(final ApiResponse response) {
                        // Gson parses the body on the callback's thread. Only the finished object
                        // is passed to the UI runnable.
                        final My my =
                            new com.google.gson.GsonBuilder().create()
                                .fromJson(response.body, My.class);
                        activity.runOnUiThread(
                            new Runnable() {
                              @Override
                              public void run() {
                                totalView.setAnimationDuration(1500L);
                                refsView.setAnimationDuration(1500L);
                                availableView.setAnimationDuration(1500L);

                                totalView.setTextSize(
                                    DisplayUtils.dpToPx(
                                        activity,
                                        26));
                                // Total is own plus refs. For example, own 120 and refs 30 show
                                // "150". Refs "30" has length 2, so its size is (int)(26 − 2.4),
                                // which is 23 dp.
                                totalView.setText(Integer.toString(my.getOwn() + my.getRefs()));
                                refsView.setTextSize(
                                    DisplayUtils.dpToPx(
                                        activity,
                                        (int)
                                            (
                                                26.0
                                                -
                                                Integer.toString(my.getRefs()).length()
                                                * 1.2)));
                                refsView.setText(Integer.toString(my.getRefs()));
                                availableView.setTextSize(
                                    DisplayUtils.dpToPx(
                                        activity,
                                        (int)
                                            (
                                                26.0
                                                -
                                                Integer.toString(my.getAvailable()).length()
                                                * 1.2)));
                                availableView.setText(Integer.toString(my.getAvailable()));
                                // The status cache is written only while the fragment has a
                                // context, because a detached fragment would have none. Each key
                                // uses its own editor and its own synchronous commit.
                                if (getContext() != null) {
                                  PreferenceEditors.getStatusEditor(getContext())
                                      .putString(
                                          "STATUS_TOTAL", Integer.toString(my.getOwn() + my.getRefs()))
                                      .commit();
                                  PreferenceEditors.getStatusEditor(getContext())
                                      .putString("STATUS_REFS", Integer.toString(my.getRefs()))
                                      .commit();
                                  PreferenceEditors.getStatusEditor(getContext())
                                      .putString("STATUS_AVAILABLE", Integer.toString(my.getAvailable()))
                                      .commit();
                                }
                              }
                            });
                        // Second pass only. It refreshes the host, then registers the share result
                        // callback and sends the share URL, daily, version, ads, presence and
                        // periodic check requests. Last, it may show the terms dialog.
                        if (!repeat) {
                          ((ResultCallbacks) activity).onRefresh();
                          try {
                            // Registers an SDK callback in callbackManager under the share
                            // button's request code, built around ShareResultCallback. A share
                            // result passed on by onActivityResult then reaches that callback. Any
                            // failure is only printed.
                            com.facebook.share.widget.ShareButtonBase shareDialog = shareButton;
                            com.facebook.CallbackManager callbackManager = MainPageFragment.this.callbackManager;
                            ShareResultCallback callback =
                                new ShareResultCallback(MainPageFragment.this);
                            int requestCode = shareDialog.getRequestCode();
                            if (!(callbackManager instanceof com.facebook.internal.CallbackManagerImpl)) {
                              throw new com.facebook.FacebookException("Unexpected CallbackManager, please use the provided Factory.");
                            } else {
                              ((com.facebook.internal.CallbackManagerImpl) callbackManager)
                                  .registerCallback(requestCode, new com.facebook.share.a.m$5(requestCode, callback));
                            }
                          } catch (Exception e2) {
                            e2.printStackTrace();
                          }
                          ApiRequest getShareUrlRequest = new ApiRequest("/v1.0.0/share/fb/");
                          getShareUrlRequest.addCallback(
                              200, new ShareUrlCallback(MainPageFragment.this));
                          // On any response other than 200 from the share URL endpoint, both the
                          // share and login buttons are hidden.
                          getShareUrlRequest.addCallback(
                              ResultCode.OTHERWISE,
                              new ResponseCallback() {
                                @Override
                                public void onResponse(ApiResponse response) throws Exception {
                                  activity
                                      .runOnUiThread(
                                          new Runnable() {
                                            @Override
                                            public void run() {
                                              shareButton.setVisibility(View.INVISIBLE);
                                              loginButton.setVisibility(View.INVISIBLE);
                                            }
                                          });
                                }
                              });
                          // The share URL request is sent only while the fragment is attached. The
                          // daily request below is sent in either case.
                          if (isAdded()) {
                            apiClient.execute(getShareUrlRequest, true);
                          }
                          ApiRequest checkForNewData = new ApiRequest("/v0.5/my/daily/");
                          checkForNewData.addCallback(
                              200, new DailyCallback(MainPageFragment.this));
                          apiClient.execute(checkForNewData, true);
                          try {
                            // The installed version code is read from the package manager and
                            // passed to VersionCheckCallback for comparison with the server's
                            // answer.
                            int thisVersionCode =
                                activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
                            ApiRequest checkVC = new ApiRequest("/v0.5/app/version/");
                            checkVC.addCallback(
                                200,
                                new VersionCheckCallback(MainPageFragment.this, thisVersionCode));
                            apiClient.execute(checkVC, true);
                            if (isAdded()) {
                              org.json.simple.JSONObject jsonBuilder = new org.json.simple.JSONObject();
                              // The device ID is added only when DeviceIdStore holds one, so the
                              // key is absent rather than null.
                              if (DeviceIdStore.uniqueId != null) {
                                jsonBuilder.put("unique", DeviceIdStore.uniqueId);
                              }
                              // The "ads" value is a single string that joins the toString text of
                              // two preference string sets. A category whose switch is off adds
                              // "[]" instead. Both switches and both sets default to on and empty.
                              jsonBuilder.put(
                                  "ads",
                                  (PreferenceManager.getDefaultSharedPreferences(MainPageFragment.this.getContext())
                                      .getBoolean("ads_lifeslide", true)
                                      ? PreferenceManager.getDefaultSharedPreferences(MainPageFragment.this.getContext())
                                      .getStringSet("ads_list_ls", new android.support.v4.util.ArraySet<String>())
                                      .toString()
                                      : "[]")
                                      + (PreferenceManager.getDefaultSharedPreferences(MainPageFragment.this.getContext())
                                      .getBoolean("ads_thirth_party", true)
                                      ? PreferenceManager.getDefaultSharedPreferences(MainPageFragment.this.getContext())
                                      .getStringSet("ads_list_3", new android.support.v4.util.ArraySet<String>())
                                      .toString()
                                      : "[]"));
                              PutRequest sendAds =
                                  new PutRequest("/v0.5/user/status/ads/", jsonBuilder.toJSONString());
                              sendAds.addCallback(
                                  200, new AdsStatusCallback(MainPageFragment.this));
                              apiClient.execute(sendAds, true);
                            }
                            // An empty json-simple object serializes to "{}", so presence is
                            // reported with an empty body. Status 418 is handled separately by
                            // PresenceRejectedCallback.
                            org.json.simple.JSONObject jsonBuilder = new org.json.simple.JSONObject();
                            PutRequest putRequest = new PutRequest("/v0.5/user/presence/", jsonBuilder.toJSONString());
                            putRequest.addCallback(
                                200, new PresenceCallback(MainPageFragment.this));
                            putRequest.addCallback(
                                418,
                                new PresenceRejectedCallback(MainPageFragment.this));
                            apiClient.execute(putRequest, true);
                            // These locals shadow the fields with the activity and client current
                            // at this point, for use by the check request's callbacks.
                            final FragmentActivity activity = MainPageFragment.this.getActivity();
                            final ApiClient apiClient = MainPageFragment.this.apiClient;
                            // 604800000 ms is seven days, so this check runs only when ROOT_TIME
                            // is earlier than seven days before now and the services call returns 0.
                            // ROOT_TIME is written before the request is sent, so a failing
                            // request still counts as a check.
                            if (System.currentTimeMillis() - 604800000L
                                    > activity.getSharedPreferences("LifeSlideRootPreferences", Context.MODE_PRIVATE)
                                    .getLong("ROOT_TIME", 0L)
                                && com.google.android.gms.common.GoogleApiAvailability.getInstance()
                                    .isGooglePlayServicesAvailable(activity)
                                    == com.google.android.gms.common.ConnectionResult.SUCCESS) {
                              org.json.simple.JSONObject checkBody = new org.json.simple.JSONObject();
                              PutRequest checkRequest = new PutRequest("/v1.0.0/check/", checkBody.toJSONString());
                              PreferenceEditors.getRootEditor(activity)
                                  .putLong("ROOT_TIME", System.currentTimeMillis())
                                  .commit();
                              checkRequest.addCallback(
                                  200, new RootCheckResponseCallback(activity, apiClient));
                              checkRequest.addCallback(
                                  ResultCode.OTHERWISE, new RootCheckErrorCallback());
                              apiClient.execute(checkRequest, true);
                              // ApiBootstrap.initialize runs only in this branch, so no more than
                              // once per seven-day window.
                              ApiBootstrap.initialize(activity);
                            }
                          } catch (Exception e) {
                            e.printStackTrace();
                          }
                          // The activity is looked up again because the earlier local ends with
                          // the try block above. If the fragment is detached here, the call below
                          // throws on this callback's thread.
                          final Activity activity = MainPageFragment.this.getActivity();
                          // The terms dialog shows while TERMS_FIRST_TIME is unset or true and no
                          // dialog from this fragment is open. dialogShowing is set true before
                          // the dialog is posted and reset on dismiss.
                          if (!MainPageFragment.this.dialogShowing
                              && activity.getSharedPreferences("LifeSlidePermissionsPreferences", Context.MODE_PRIVATE).getBoolean("TERMS_FIRST_TIME", true)) {
                            MainPageFragment.this.dialogShowing = true;
                            activity.runOnUiThread(
                                new Runnable() {
                                  @Override
                                  public void run() {
                                    // A one-element array lets the positive button's listener
                                    // record the confirmation for the dismiss listener. Captured
                                    // locals must be effectively final.
                                    final boolean[] ok = {false};
                                    final CharSequence[] items = {
                                        getString(R.string.main_page_fragment_terms_0),
                                        getString(R.string.main_page_fragment_terms_1),
                                        getString(R.string.main_page_fragment_terms_2),
                                        getString(R.string.main_page_fragment_terms_3)
                                    };
                                    // Holds the indices of the checked terms.
                                    final ArrayList selectedItems = new ArrayList<>();
                                    android.support.v7.app.AlertDialog.Builder builder =
                                        new android.support.v7.app.AlertDialog.Builder(activity)
                                            .setTitle(R.string.main_page_fragment_terms_title);
                                    DialogInterface.OnMultiChoiceClickListener multiChoiceListener =
                                        new DialogInterface.OnMultiChoiceClickListener() {
                                          @Override
                                          public void onClick(
                                              DialogInterface dialog, int which, boolean isChecked) {
                                            if (isChecked) {
                                              selectedItems.add(which);
                                            } else if (selectedItems.contains(which)) {
                                              // Integer.valueOf is needed because remove(int)
                                              // would remove by position, not by the checked index
                                              // value.
                                              selectedItems.remove(Integer.valueOf(which));
                                            }
                                          }
                                        };
                                    // multi-choice list of the terms, none checked at first
                                    builder.P.mItems = items;
                                    builder.P.mOnCheckboxClickListener = multiChoiceListener;
                                    builder.P.mCheckedItems = null;
                                    builder.P.mIsMultiChoice = true;
                                    builder
                                        .setPositiveButton(
                                            R.string.main_page_fragment_terms_ok,
                                            new DialogInterface.OnClickListener() {
                                              @Override
                                              public void onClick(DialogInterface dialog, int which) {
                                                ok[0] = true;
                                              }
                                            })
                                        .setNegativeButton(
                                            R.string.main_page_fragment_terms_exit,
                                            new DialogInterface.OnClickListener() {
                                              @Override
                                              public void onClick(DialogInterface dialog, int which) {
                                                // Exit closes the host. The dismiss listener also
                                                // runs then and takes its finish path, because ok[0]
                                                // is still false.
                                                activity.finish();
                                              }
                                            })
                                        .setOnDismissListener(
                                            new DialogInterface.OnDismissListener() {
                                              @Override
                                              public void onDismiss(DialogInterface dialog) {
                                                // all four terms must be checked and confirmed
                                                if (selectedItems.size() == 4 && ok[0]) {
                                                  PreferenceEditors.getPermissionsEditor(activity)
                                                      .putBoolean("TERMS_FIRST_TIME", false)
                                                      .commit();
                                                } else {
                                                  activity.finish();
                                                }
                                                MainPageFragment.this.dialogShowing = false;
                                              }
                                            })
                                        .create()
                                        .show();
                                  }
                                });
                          }
                        }
                        // Reached only from the first pass. It chains the second, non-refreshing
                        // pass whatever the follow-up branch did.
                        if (repeat) {
                          loadStatus(false);
                        }
                      }
                    });
                apiRequest.addCallback(
                    ResultCode.OTHERWISE,
                    new ResponseCallback() {
                      @Override
                      public void onResponse(final ApiResponse response) throws Exception {
                        activity.runOnUiThread(
                            new Runnable() {
                              @Override
                              public void run() {
                                // A toast appears only for status −1. Other non-200 codes end
                                // silently, but the host still gets onRefresh and the chained
                                // second pass still runs.
                                if (response.statusCode == -1) {
                                  ToastHelper.showToast(activity, R.string.generic_an_error_ocurred);
                                }
                              }
                            });
                        ((ResultCallbacks) activity).onRefresh();
                        if (repeat) {
                          loadStatus(false);
                        }
                      }
                    });
                // Only the first pass forces a refresh; the chained pass uses the client's default
                // cache policy.
                if (repeat) {
                  apiRequest.cachePolicy = CachePolicy.REFRESH;
                }
                apiClient.execute(apiRequest, true);
              }
            })
        .start();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.main_menu, menu);
    // The menu is stored for onActivityResult. The bell icon shows the noticed variant while
    // DATA_DASHBOARD is true, and the default is false.
    if (menu != null) {
      this.menu = menu;
      MenuItem menuItem = menu.findItem(R.id.action_dashboard);

      try {
        if (menuItem != null) {
          if (getContext()
              .getSharedPreferences("LifeSlideDataPreferences", Context.MODE_PRIVATE)
              .getBoolean("DATA_DASHBOARD", false)) {
            menuItem.setIcon(R.drawable.ic_bell_noticed);
          } else {
            menuItem.setIcon(R.drawable.ic_bell);
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == R.id.action_dashboard) {
      // Starts the dashboard through the host with request code 42, which onActivityResult checks.
      activity.startActivityForResult(new Intent(activity, DashboardActivity.class), 42);
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);

    try {
      // Every other request or result, including 42 with another result, is passed to
      // callbackManager.
      if (requestCode == 42 && resultCode == Activity.RESULT_OK) {
        activity.runOnUiThread(
            new Runnable() {
              @Override
              public void run() {
                // Uses the menu stored in onCreateOptionsMenu to refresh the bell icon from
                // DATA_DASHBOARD after the dashboard returns.
                MenuItem menuItem = menu.findItem(R.id.action_dashboard);

                if (menuItem != null) {
                  if (getContext()
                      .getSharedPreferences("LifeSlideDataPreferences", Context.MODE_PRIVATE)
                      .getBoolean("DATA_DASHBOARD", false)) {
                    menuItem.setIcon(R.drawable.ic_bell_noticed);
                  } else {
                    menuItem.setIcon(R.drawable.ic_bell);
                  }
                }
              }
            });
      } else {
        callbackManager.onActivityResult(requestCode, resultCode, intent);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // When the fragment is not attached at resume, MainActivity's static instance is told to
    // select drawer item 0.
    if (!isAdded()) {
      MainActivity.instance.selectDrawerItem(0);
    }
    // The field is refreshed so that callbacks created after this point use the current host.
    activity = getActivity();

    // Status loads here only when showcase.hasFired() is true and the activity reports no active
    // showcase.
    if (showcase.hasFired() && !((ShowcaseCallbacks) activity).isShowcaseActive()) {
      loadStatus(true);
    }
  }

  /**
   * Writes the daily progress (friends and unlocks, current of limit, and the reward) into the
   * drawer header.
   */
  static final class DailyCallback extends ResponseCallback {
    /**
     * Holds the fragment and not just its activity, so the host is read from fragment.activity
     * when the response arrives.
     */
    final MainPageFragment fragment;

    DailyCallback(MainPageFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public void onResponse(ApiResponse response) {
      // The body is parsed on the callback's thread. The header update, with friends and unlocks
      // given as value and counterpart pairs plus the reward, is posted to the UI thread. The host
      // must be a NavigationActivity.
      Daily daily = new com.google.gson.GsonBuilder().create().fromJson(response.body, Daily.class);
      fragment.activity.runOnUiThread(
          new HeaderUpdater(
              (NavigationActivity) fragment.activity,
              daily.getFriends(),
              daily.getCfriends(),
              daily.getUnlocks(),
              daily.getCunlocks(),
              daily.getReward()));
    }
  }
}
