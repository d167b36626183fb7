package com.seldara.android.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.seldara.android.R;
import com.seldara.android.internal.data.CachedAd;
import com.seldara.android.internal.data.CachedAd2;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    @Test
    public void playsCountsDownAndOpensTheEndCardOnCompletionOrSkip() throws Exception {
        LocalServer.start();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ad.mp4");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        CachedAd2 campaign = new CachedAd2();
        campaign.closeButtonDelay = 2;
        CachedAd video = new CachedAd(campaign, file, new File(""), new File(""));

        for (boolean skip : new boolean[]{false, true}) {
            Application app = RuntimeEnvironment.getApplication();
            VideoPlayerActivity.launch(app, video);
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).create();
            VideoPlayerActivity activity = controller.get();
            ShadowVideoView player = shadowOf((VideoView) activity.findViewById(R.id.video));
            player.setDuration(5000);
            controller.start().resume().visible();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Uri.fromFile(file).toString(), player.getVideoURIString());
            assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
            TextView seconds = activity.findViewById(R.id.duration_text);
            assertEquals("5", seconds.getText().toString());
            View exit = activity.findViewById(R.id.exit_button);
            assertEquals(View.INVISIBLE, exit.getVisibility());

            ((VideoView) activity.findViewById(R.id.video)).seekTo(2000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
            assertEquals("3", seconds.getText().toString());
            assertEquals(View.VISIBLE, exit.getVisibility());

            if (skip) {
                // the server's session enables the skip button
                AdLogger.executor.submit(() -> { }).get(20, TimeUnit.SECONDS);
                shadowOf(Looper.getMainLooper()).idle();
                ViewGroup content = activity.findViewById(R.id.content);
                content.getChildAt(content.getChildCount() - 1).performClick();
            } else {
                player.getOnCompletionListener().onCompletion(null);
            }
            Intent endCard = shadowOf(activity).getNextStartedActivity();
            assertEquals(EndCardActivity.class.getName(), endCard.getComponent().getClassName());
            assertEquals(file, ((CachedAd) endCard.getParcelableExtra("video")).videoFile);
            assertTrue(activity.isFinishing());
        }
    }
}
