/*
 * Plays one ad through the video player twice against a local server. The ad is first downloaded
 * into a VideoCache on the logging executor and then launched. The player activity is driven by
 * hand through Robolectric, so the video view's duration can be set before playback starts. The
 * first run reaches the end card through the completion listener and a click on the card's image;
 * the second reaches it through the skip button. At the end the server's event log is checked for
 * the play, complete and click events of both runs.
 */
package com.seldara.android.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.privinex.sdk.Await;
import com.seldara.android.R;
import com.seldara.android.SeldaRa;
import com.seldara.android.internal.cache.VideoCache;
import com.seldara.android.internal.data.CachedAd;
import com.seldara.android.internal.data.Campaign;
import com.seldara.android.internal.network.AdApiClient;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
// the end card decodes its image from a file descriptor, which only the native graphics decode
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoPlayerActivityTest {

    @Test
    public void playsCachedAdToTheEndCardOnCompletionOrSkipAndTheServerHearsPlayCompleteAndClick() throws Exception {
        // Starts the local server that serves the media files and records events.
        LocalServer.start();
        Campaign campaign = new Campaign();
        campaign.id = 7;
        // With a two-second close delay, the exit button is expected to be invisible at first and
        // visible after two seconds of playback.
        campaign.closeButtonDelay = 2;
        campaign.videoUrl = SeldaRa.BASE_URL + "media/ad7.mp4";
        campaign.auxUrl = SeldaRa.BASE_URL + "media/ad7.png";
        Application app = RuntimeEnvironment.getApplication();
        VideoCache cache = new VideoCache(app, new AdApiClient(app, SeldaRa.BASE_URL), "ads");
        // Caching runs on the logging executor rather than the main thread, with a 30-second limit
        // on the download.
        CachedAd video = AdLogger.executor.submit(() -> cache.cacheAd(campaign)).get(30, TimeUnit.SECONDS);
        File file = video.videoFile;

        VideoPlayerActivity.launch(app, video);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // launch is given the application context, so the intent must carry
        // FLAG_ACTIVITY_NEW_TASK, which Android requires when an activity is started from outside
        // an activity.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).create();
        VideoPlayerActivity activity = controller.get();
        ShadowVideoView player = shadowOf((VideoView) activity.findViewById(R.id.video));
        // The duration is set after create but before start, so the countdown begins from 5000 ms,
        // shown as 5 seconds.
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
        // After seeking to 2000 ms and letting 2000 ms of main-looper time pass, the countdown
        // reads 5 - 2 = 3 and the close delay has run out, so exit is visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("3", seconds.getText().toString());
        assertEquals(View.VISIBLE, exit.getVisibility());

        // Completion is simulated by calling the listener directly with a null player.
        player.getOnCompletionListener().onCompletion(null);
        Intent endCard = shadowOf(activity).getNextStartedActivity();
        assertEquals(EndCardActivity.class.getName(), endCard.getComponent().getClassName());
        // The end card receives the same CachedAd as a parcelable extra, carrying the cached video
        // file.
        assertEquals(file, ((CachedAd) endCard.getParcelableExtra("video")).videoFile);
        assertTrue(activity.isFinishing());
        EndCardActivity card = Robolectric.buildActivity(EndCardActivity.class, endCard).setup().get();
        ImageView image = (ImageView) ((ViewGroup) card.findViewById(android.R.id.content)).getChildAt(0);
        // The image is decoded from the cached aux file, which needs the native graphics mode set
        // on the class.
        assertEquals(4, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // Tapping the image counts as the click and closes the card.
        image.performClick();
        assertTrue(card.isFinishing());

        // played again: the server's session enables the skip button, which also opens the end card
        VideoPlayerActivity skipped = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        // Waiting for an empty task on the logging executor lets the session request queued before
        // it finish, provided that executor runs tasks in order; idling then applies the result on
        // the main thread.
        AdLogger.executor.submit(() -> { }).get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = skipped.findViewById(R.id.content);
        // The skip button is taken to be the content's last child.
        content.getChildAt(content.getChildCount() - 1).performClick();
        assertEquals(EndCardActivity.class.getName(), shadowOf(skipped).getNextStartedActivity().getComponent().getClassName());
        assertTrue(skipped.isFinishing());
        // Waits the same way for the second run's events to be sent.
        AdLogger.executor.submit(() -> { }).get(20, TimeUnit.SECONDS);
        String events = Await.call("GET", SeldaRa.BASE_URL + "events");
        // endsWith allows for earlier entries in the server's log, and the whole log is the
        // failure message. The second run logs play and complete but no click, because its end
        // card is never tapped.
        assertTrue(events, events.endsWith("videoplay 7\nvideocomplete 7\nclick 7\nvideoplay 7\nvideocomplete 7"));
    }
}
