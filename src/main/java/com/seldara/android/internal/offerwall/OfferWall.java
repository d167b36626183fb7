/*
 * Drives an offer wall shown in a WebView. On the first resume it builds the wall URL on
 * AdLogger.executor, then moves through states that postState applies on the main thread and
 * reports to an optional StateListener. Connectivity events and later resumes re-run updateState,
 * which switches between loaded and an invalid state as the network comes and goes. open records
 * the host's Callback, reports the open to the bridge and the server, and builds a WebView whose
 * links pass through handleUrl. Links in the custom scheme carry Base64 JSON offers, which are
 * parsed with OfferWallJsonAdapter and handed to the bridge or the Callback.
 */
package com.seldara.android.internal.offerwall;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.AnyThread;
import androidx.annotation.ColorInt;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.WorkerThread;

import com.seldara.android.AdError;
import com.seldara.android.internal.AdLogger;
import com.seldara.android.internal.AdUtils;
import com.seldara.android.internal.AppInfo;
import com.seldara.android.internal.LifecycleMonitor;
import com.seldara.android.internal.data.Data;
import com.seldara.android.internal.data.Offer;
import com.seldara.android.internal.network.AdApiClient;
import com.seldara.android.internal.network.ConnectivityMonitor;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.ToJson;

import okio.ByteString;

import retrofit2.Response;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Map;

public final class OfferWall implements ConnectivityMonitor.ConnectivityListener, LifecycleMonitor.LifecycleListener {
    /**
     * Public states seen by hosts; getState can also return the negative internal states below.
     */
    public static final int STATE_INITIAL = 0;
    public static final int STATE_FETCHING = 1;
    public static final int STATE_LOADING = 5;
    public static final int STATE_LOADED = 6;

    /**
     * UNKNOWN is set when app info was not ready for the URL fetch. INVALID marks a wall that has
     * no connection or failed to load.
     */
    private static final int STATE_INTERNAL_UNKNOWN = -1;
    private static final int STATE_INTERNAL_INVALID = -2;

    @NonNull
    private final OfferWallBridge bridge;
    @NonNull
    private final AdApiClient api;
    @NonNull
    private final ConnectivityMonitor connectivity;
    @NonNull
    private final Context appContext;
    @NonNull
    private final String sessionId;
    /**
     * The latest open-tracking request, compared by identity in its callbacks.
     */
    @Nullable
    private retrofit2.Call<Void> pendingCall;
    /**
     * Set only on the paths into STATE_INTERNAL_INVALID that have a cause: a lost connection while
     * loaded, or a page load error.
     */
    private AdError error;
    /**
     * Volatile because it is written on AdLogger.executor and read on the main thread when a
     * WebView loads it.
     */
    private volatile String url;
    private int state = STATE_INITIAL;
    @ColorInt
    private int backgroundColor;
    private Callback callback;
    private StateListener listener;

    @SuppressLint("SetJavaScriptEnabled")
    public OfferWall(@NonNull Context context, @NonNull AdApiClient api) {
        this.appContext = context.getApplicationContext();
        this.api = api;
        this.connectivity = ConnectivityMonitor.getInstance(context);
        // One session id per instance, shared with the bridge and passed to every wall URL build.
        this.sessionId = generateSessionId();
        this.bridge = new OfferWallBridge(api, sessionId, this::notifyProgress);
    }

    @AnyThread
    private void postState(final int state) {
        AdUtils.runOnMainThread(() -> this.setState(state));
    }

    @AnyThread
    private void updateState(boolean fetched) {
        boolean isConnected = connectivity.isConnected();
        int newState;

        // INVALID recovers to LOADED once connected. The states before loading wait for fetched,
        // then become LOADED or INVALID depending on connectivity. LOADED drops to INVALID with a
        // no-connection error on disconnect. Example: FETCHING with fetched true and no network
        // gives INVALID, and a later onConnected turns it into LOADED.
        switch (state) {
            case STATE_INTERNAL_INVALID:
                if (!isConnected) return;
                newState = STATE_LOADED;
                break;
            case STATE_INTERNAL_UNKNOWN:
            case STATE_INITIAL:
            case STATE_FETCHING:
            case 2:
            case 3:
            case 4:
            case STATE_LOADING:
                if (!fetched) return;

                newState = isConnected ? STATE_LOADED : STATE_INTERNAL_INVALID;
                break;
            case STATE_LOADED:
                if (!isConnected) {
                    error = createNoConnectionError();
                    newState = STATE_INTERNAL_INVALID;
                    break;
                }

                return;

            default:
                return;

        }

        postState(newState);
    }

    private static AdError createNoConnectionError() {
        return AdError.create("No internet connectivity", null);
    }

    @MainThread
    private boolean handleUrl(String url) {
        final Uri uri = Uri.parse(url);
        final Callback callback = this.callback;
        boolean hasCallback = callback != null;
        // seldara-scheme urls are always consumed here, even with no callback. The host "close"
        // closes the wall; any other host is treated as an encoded offer.
        if ("seldara".equals(uri.getScheme())) {
            String host = uri.getHost();
            if (host != null) {
                switch (host) {
                    case "close":
                        if (callback != null) {
                            callback.onClose();
                            clearCallback(callback);
                        }
                        break;
                    default:
                        handleRedirect(host);
                }
            }
            return true;
        } else if (hasCallback) {
            callback.onOpenUrl(uri);
        }

        // Any other link is consumed only when a callback took it. Returning false lets the
        // WebView load it itself.
        return hasCallback;
    }

    @WorkerThread
    private static String generateSessionId() {
        // Ten characters, each picked by SecureRandom from this fixed alphabet.
        char[] chars = "ABCDEF012GHIJKL345MNOPQR678STUVWXYZ9".toCharArray();
        StringBuilder builder = new StringBuilder();
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < 10; i++) {
            builder.append(chars[random.nextInt(chars.length)]);
        }
        return builder.toString();
    }

    @Override
    @MainThread
    public final void onResume() {
        // Only the first resume starts a fetch. Later resumes only re-evaluate connectivity, which
        // affects just LOADED and INVALID.
        if (state == STATE_INITIAL) {
            postState(STATE_FETCHING);
            AdLogger.executor.submit(this::loadOfferUrl);
        } else {
            updateState(false);
        }


        // Registered on every resume and removed in onPause, so connectivity changes are not
        // received while paused.
        connectivity.addListener(this);

    }

    private void loadOfferUrl() {
        // Runs on the executor. Without ready app info the state becomes UNKNOWN, which
        // updateState(false) leaves unchanged and refreshUrl skips.
        if (AppInfo.get(appContext).ready) {
            url = api.buildWallUrl(sessionId);
            updateState(true);
        } else {
            postState(STATE_INTERNAL_UNKNOWN);
        }
    }

    private void onPageProgress(int progress) {
        // The progress value itself is not used here: any progress while a wall is open marks it
        // LOADING.
        if (callback != null) {
            postState(STATE_LOADING);
        }

    }

    @MainThread
    private void handleRedirect(String encodedOffer) {
        // The host is URL-decoded, then Base64-decoded into UTF-8 JSON. A parse failure is logged
        // and leaves offer null, so nothing is dispatched.
        encodedOffer = Uri.decode(encodedOffer);
        String json = ByteString.decodeBase64(encodedOffer).utf8();

        Offer offer = null;

        try {
            offer = new Moshi.Builder().add(new OfferWallJsonAdapter()).build().adapter(Offer.class).fromJson(json);
        } catch (IOException | RuntimeException e) {
            AdLogger.log("Unable to parse ".concat(String.valueOf(encodedOffer)), e);
        }

        // Offers act only while a wall is open. Each redirect tells the bridge first and then
        // opens its URL through the callback. An app-store redirect opens the store URL and
        // prefetches the offer URL. A completion goes only to the bridge.
        if (offer != null && callback != null) {
            if (offer instanceof Offer.BrowserRedirect) {
                Offer.BrowserRedirect browserRedirect = (Offer.BrowserRedirect) offer;
                bridge.onRedirect();
                callback.onOpenUrl(Uri.parse(browserRedirect.url));
            } else if (offer instanceof Offer.AppStoreRedirect) {
                Offer.AppStoreRedirect appStoreRedirect = (Offer.AppStoreRedirect) offer;
                bridge.onRedirect();
                callback.onOpenUrl(appStoreRedirect.storeUrl);

                api.prefetchUrl(appStoreRedirect.url);
            } else if (offer instanceof Offer.OfferCompletion) {
                Offer.OfferCompletion completion = (Offer.OfferCompletion) offer;
                bridge.onOfferCompleted(completion);
            } else {
                AdLogger.log("Unknown Contoso redirect");
            }
        }
    }

    private void setState(int state) {
        // Copied to a local so that the null check and the call use the same listener.
        StateListener listener = this.listener;
        // The listener, if any, receives the old and new values.
        int oldState = this.state;
        this.state = state;
        if (listener != null) {
            listener.onStateChanged(oldState, state);
        }

    }

    private void notifyProgress(int progress) {
        StateListener listener = this.listener;
        if (listener != null) listener.onProgress(progress);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @MainThread
    private WebView createWebView() {
        // The background color and url are read now, so later setBackgroundColor or refreshUrl
        // calls affect only WebViews opened afterwards.
        WebView wall = new WebView(appContext);
        wall.setBackgroundColor(backgroundColor);
        WebSettings settings = wall.getSettings();
        settings.setJavaScriptEnabled(true);
        wall.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                onPageProgress(newProgress);
            }
        });
        wall.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Only a load in progress becomes LOADED; a finish in any other state changes
                // nothing.
                if (state == STATE_LOADING) postState(STATE_LOADED);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // This older overload reports every error. The API 23 overload below ignores
                // subresource failures and reacts only to the main frame.
                super.onReceivedError(view, errorCode, description, failingUrl);
                onLoadError(description);
            }

            @RequiresApi(api = 23)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (request.isForMainFrame()) onLoadError(error.getDescription().toString());
            }

            @RequiresApi(api = 21)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handleUrl(request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(url);
            }
        });

        wall.loadUrl(url);
        return wall;
    }

    private void onLoadError(String description) {
        // An error while loading records its description and marks the wall INVALID. In any state,
        // an open callback is told to close, but it stays set until clearCallback.
        if (state == STATE_LOADING) {
            error = AdError.create(description, null);
            postState(STATE_INTERNAL_INVALID);
        }

        if (callback != null) {
            callback.onClose();
        }
    }

    public final int getState() {
        return state;
    }

    @MainThread
    @NonNull
    final WebView open(Callback callback) {
        // The open is reported only when no wall was open. pendingCall is cleared whichever way
        // the call ends, unless a newer call has taken its place.
        if (this.callback == null) {
            bridge.onWallOpened();
            if (pendingCall != null) {
                pendingCall.cancel();
                pendingCall = null;
            }

            pendingCall = api.getApiService().trackWallOpen();
            pendingCall.enqueue(new retrofit2.Callback<Void>() {
                @Override
                public void onFailure(@NonNull retrofit2.Call<Void> call, @NonNull Throwable t) {
                    if (pendingCall == call) pendingCall = null;
                }

                @Override
                public void onResponse(@NonNull retrofit2.Call<Void> call, @NonNull Response<Void> response) {
                    if (pendingCall == call) pendingCall = null;
                }
            });
        }

        // The callback is replaced even when a wall is already open, and each call builds a new
        // WebView.
        this.callback = callback;
        return createWebView();
    }

    public final void setBackgroundColor(@ColorInt int color) {
        backgroundColor = color;
    }

    public final void setListener(StateListener listener) {
        this.listener = listener;
    }

    public final void setBridgeEnabled(boolean enabled) {
        bridge.setEnabled(enabled);
    }

    @MainThread
    final void clearCallback(Callback callback) {
        // Only the current callback clears, so a callback from a replaced wall cannot close the
        // newer one. updateState(true) then re-evaluates the state against connectivity.
        if (this.callback == callback) {
            this.callback = null;
            bridge.onWallClosed();
            updateState(true);
        }
    }

    @Override
    public final void onPause() {
        connectivity.removeListener(this);
    }

    public final AdError getError() {
        return error;
    }

    @MainThread
    public final void refreshUrl() {
        // Skipped while the first fetch is running or while app info was not ready. Otherwise the
        // URL is rebuilt in the background without a state change.
        if (state == STATE_FETCHING || state == STATE_INTERNAL_UNKNOWN) {
            return;
        }

        AdLogger.executor.submit(new Runnable() {
            @Override
            public void run() {
                url = api.buildWallUrl(sessionId);
            }
        });
    }

    @Override
    public final void onConnected() {
        updateState(false);
    }

    @Override
    public final void onDisconnected() {
        updateState(false);
    }

    public interface Callback {
        void onClose();

        void onOpenUrl(String url);

        void onOpenUrl(Uri url);
    }

    /**
     * Receives state changes from setState and progress reports forwarded from the bridge.
     */
    public interface StateListener extends Data.Listener {
        void onProgress(int progress);
    }

    /**
     * Picks the Offer subtype from the "action" key of the flat string map: "reward" gives
     * OfferCompletion, "browser" gives BrowserRedirect and "appstore" gives AppStoreRedirect. A
     * missing or other action yields null.
     */
    public static final class OfferWallJsonAdapter {
        @com.squareup.moshi.FromJson
        final Offer fromJson(Map<String, String> map) throws IOException {

            final Moshi moshi = new Moshi.Builder().build();

            Offer offer = null;
            String action = map.get("action");

            if (action != null) {
                Class<? extends Offer> type;

                switch (action) {
                    case "reward":
                        type = Offer.OfferCompletion.class;
                        break;
                    case "browser":
                        type = Offer.BrowserRedirect.class;
                        break;
                    case "appstore":
                        type = Offer.AppStoreRedirect.class;
                        break;
                    default:
                        type = null;
                }

                if (type != null) {
                    // The map is turned back into a JSON value and read by the subtype's default
                    // adapter, so fields come from the same keys, the action key included.
                    offer = moshi.adapter(type).fromJsonValue(moshi.adapter(Map.class).toJsonValue(map));
                }
            }

            return offer;
        }

        @ToJson
        final String toJson(Offer offer) {
            // Serializing is not supported: any toJson call throws.
            throw new com.squareup.moshi.JsonDataException("Converting OfferWall to json is not supported");
        }
    }

}
