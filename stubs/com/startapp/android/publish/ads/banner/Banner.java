/*
 * Stand-in for the StartApp SDK's Banner: no network. showBanner() loads a blank placeholder, 50 dp tall, and
 * reports onReceiveAd on the main looper; a click on the shown banner reports onClick.
 */
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

public class Banner extends FrameLayout {
    private static final int PLACEHOLDER_COLOR = 0xFFDDDDDD;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BannerListener listener;
    private boolean received;

    public Banner(Context context, BannerListener listener) {
        super(context);
        this.listener = listener;
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (received && Banner.this.listener != null) {
                    Banner.this.listener.onClick(Banner.this);
                }
            }
        });
    }

    /**
     * Never reports onFailedToReceiveAd, which the SDK calls when no ad can be loaded.
     */
    public void showBanner() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                View placeholder = new View(getContext());
                placeholder.setBackgroundColor(PLACEHOLDER_COLOR);
                removeAllViews();
                addView(placeholder, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        (int) (50 * getResources().getDisplayMetrics().density)));
                received = true;
                if (listener != null) {
                    listener.onReceiveAd(Banner.this);
                }
            }
        });
    }
}
