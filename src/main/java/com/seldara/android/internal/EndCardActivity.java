/*
 * Opened after a video with the CachedAd parcelled into the intent. onCreate unparcels it and
 * shows auxFile as a full-screen image; a tap logs a click for the campaign and closes the screen.
 */
package com.seldara.android.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.seldara.android.internal.data.CachedAd;

/**
 * Shows the ad's end card after its video: the ad's image, until the user taps it, which
 * reports the click.
 */
public final class EndCardActivity extends BaseActivity {

    public static void launch(Context context, CachedAd video) {
        Intent intent = new Intent(context, EndCardActivity.class);
        intent.putExtra("video", video);
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an activity, such as the
            // application, needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CachedAd video = getIntent().getParcelableExtra("video");
        ImageView endCard = new ImageView(this);
        // An ad without an end card stores the empty path, which isFile rejects, so the view stays
        // blank but can still be tapped.
        if (video != null && video.auxFile.isFile()) {
            endCard.setImageURI(Uri.fromFile(video.auxFile));
        }
        endCard.setOnClickListener(view -> {
            AdLogger.getInstance().onClick(video.campaign);
            finish();
        });
        setContentView(endCard);
    }
}
