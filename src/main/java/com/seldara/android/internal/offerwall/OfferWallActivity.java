/*
 * launch does not put the wall in the intent; it leaves it in the static next, and onCreate takes
 * it from there and becomes its listener. The page is opened only once the wall reports
 * STATE_LOADED, and only once per screen. Resume and pause are passed on to the wall. onDestroy
 * detaches the callback and the listener, so the wall no longer points at the finished activity.
 */
package com.seldara.android.internal.offerwall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.seldara.android.internal.BaseActivity;

/**
 * The offer wall's screen: shows the wall's page once its url is built, hands offer links on
 * to the apps that open them, and closes when the page says so.
 */
public final class OfferWallActivity extends BaseActivity implements OfferWall.Callback, OfferWall.StateListener {
    /** The wall to show, handed over by launch. */
    private static OfferWall next;
    private OfferWall wall;
    private WebView webView;

    public static void launch(Context context, OfferWall wall) {
        // Only launch sets next, so a screen that is made again finds the same wall.
        next = wall;
        Intent intent = new Intent(context, OfferWallActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wall = next;
        if (wall == null) {
            // Started without launch, so next is still null: the screen closes at once.
            finish();
            return;
        }
        wall.setListener(this);
        // A wall that is loaded already (this screen was made again) shows at once.
        onStateChanged(OfferWall.STATE_INITIAL, wall.getState());
    }

    @Override
    protected void onResume() {
        super.onResume();
        wall.onResume();
    }

    @Override
    protected void onPause() {
        wall.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (wall != null) {
            wall.clearCallback(this);
            wall.setListener(null);
        }
        super.onDestroy();
    }

    @Override
    public void onStateChanged(int oldState, int newState) {
        // webView == null keeps a second STATE_LOADED from opening the page twice, and isFinishing
        // skips it once closing has begun.
        if (newState == OfferWall.STATE_LOADED && webView == null && !isFinishing()) {
            webView = wall.open(this);
            setContentView(webView);
        }
    }

    @Override
    public void onProgress(int progress) {
        // The app is rewarded by the server; there is nothing to show here.
    }

    @Override
    public void onClose() {
        finish();
    }

    @Override
    public void onOpenUrl(String url) {
        onOpenUrl(Uri.parse(url));
    }

    @Override
    public void onOpenUrl(Uri url) {
        // Offer links open in whichever app handles the url, and this screen stays on the back
        // stack.
        startActivity(new Intent(Intent.ACTION_VIEW, url));
    }
}
