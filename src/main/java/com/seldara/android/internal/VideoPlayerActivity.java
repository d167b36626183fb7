/*
 * Plays a cached ad video full screen, showing the remaining seconds and a shrinking progress bar,
 * and then opens the end card. launch passes the CachedAd as the "video" extra. onCreate reads it,
 * connects the VideoView listeners and, if AppInfo enables it, adds a skip button. onResume seeks
 * to the stored position, starts playback and the countdown, and schedules the exit button from
 * the campaign's close delay. onPause records the position and cancels every posted callback.
 * Completion and skip both log completion and open EndCardActivity, while the exit button stops
 * playback and finishes without it.
 */
package com.seldara.android.internal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.Nullable;

import com.seldara.android.R;
import com.seldara.android.internal.data.CachedAd;

import java.util.concurrent.TimeUnit;

public final class VideoPlayerActivity extends BaseActivity {

    /**
     * Main-thread handler shared by the countdown loop and the delayed exit-button reveal, so
     * clearing it in stopCountdown cancels both.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CachedAd video;
    private TextView durationText;
    private ProgressBar progressBar;
    private View exitButton;
    private VideoView videoView;
    /**
     * Playback offset in milliseconds. It is captured in onPause, saved and restored across
     * recreation, and used by onResume to seek and to work out the remaining exit-button delay.
     */
    private int position;

    /**
     * Exits the video immediately
     */
    private void stopPlaybackAndFinish() {
        videoView.stopPlayback();
        finish();
    }

    /**
     * Navigate to this activity.
     */
    public static void launch(Context context, CachedAd video) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("video", video);
        // Starting an activity from a non-Activity context, such as the application, requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private void onPlaybackCompleted(MediaPlayer mediaPlayer) {
        openEndCardAndFinish();
    }

    private void onSkipClicked(View view) {
        openEndCardAndFinish();
    }

    /**
     * Natural completion and the skip button both end here, so a skipped video is logged as
     * completed too.
     */
    private void openEndCardAndFinish() {
        AdLogger.getInstance().onVideoComplete(video.campaign);
        EndCardActivity.launch(this, video);
        finish();
    }

    private void onVideoPrepared(MediaPlayer mediaPlayer) {
        // The maximum is the full duration in milliseconds, the same unit as the remaining-time
        // values the countdown writes as progress.
        progressBar.setMax(mediaPlayer.getDuration());
    }

    private void onExitClicked(View view) {
        stopPlaybackAndFinish();
    }

    /**
     * Adds the skip button which allows the user to watch the end card immediately.
     */
    private void addSkipButton() {
        ViewGroup contentView = findViewById(R.id.content);
        View skipButton = getLayoutInflater().inflate(R.layout.com_seldara_skip_button, contentView, false);
        skipButton.setOnClickListener(this::onSkipClicked);
        contentView.addView(skipButton);
    }

    private void startCountdown() {
        // A view that has not been measured reports zero size, which would make numUpdates zero.
        // The listener removes itself and retries once layout happens.
        if (progressBar.getWidth() == 0 || progressBar.getHeight() == 0) {
            // Wait for the progress bar to be laid out before starting
            progressBar.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        progressBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        startCountdown();
                    }
                });
            return;
        }
        // The update count scales with the bar's diagonal, so larger bars tick more often. For a
        // 300 by 400 px bar the diagonal is 500, giving 1570 updates, and a 30000 ms video then
        // updates every 19 ms by integer division, never faster than 16 ms.
        double diagonal = Math.hypot(progressBar.getWidth(), progressBar.getHeight());
        int numUpdates = (int)(Math.PI * diagonal);
        int updateTime = Math.max(videoView.getDuration() / numUpdates, 16);
        // Runs once at once, then reposts itself on handler until stopCountdown clears it.
        // toSeconds truncates, so 2999 ms left shows 2.
        new Runnable() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                int timeLeft = videoView.getDuration() - videoView.getCurrentPosition();
                int secondsLeft = (int) TimeUnit.MILLISECONDS.toSeconds(timeLeft);
                durationText.setText(Integer.toString(secondsLeft));
                progressBar.setProgress(timeLeft);
                handler.postDelayed(this, updateTime);
            }
        }.run();
    }

    private void stopCountdown() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Show the exit button
     */
    private void showExitButton() {
        // getLayoutDirection exists only from API 17, so older devices are treated as
        // left-to-right.
        boolean isRightToLeft =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && getResources().getConfiguration().getLayoutDirection()
                    == View.LAYOUT_DIRECTION_RTL;

        // makeInAnimation slides in from the left when its flag is true, so the button enters from
        // the left in right-to-left layouts and from the right otherwise.
        Animation inAnimation = AnimationUtils.makeInAnimation(this, isRightToLeft);
        exitButton.startAnimation(inAnimation);
        exitButton.setVisibility(View.VISIBLE);
    }

    private void addSkipButtonIfEnabled() {
        // Runs on AdLogger.executor, off the main thread. The view change is posted back to the UI
        // thread because views may only be changed there.
        if (AppInfo.get(this).skipButtonEnabled) {
            runOnUiThread(this::addSkipButton);
        }
    }

    /**
     * Back presses are ignored while the video is shown
     */
    @Override
    public final void onBackPressed() {

    }

    @Override
    protected final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status and navigation bars. IMMERSIVE_STICKY exists only from API 19, so older
        // versions get the two hide flags alone.
        getWindow().getDecorView().setSystemUiVisibility(
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                ? View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                : View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.com_seldara_activity_video_player);

        exitButton = findViewById(R.id.exit_button);
        // Stays hidden until onResume reveals it after the campaign's close delay.
        exitButton.setVisibility(View.INVISIBLE);
        exitButton.setOnClickListener(this::onExitClicked);

        video = getIntent().getParcelableExtra("video");
        // An unplayable ad finishes before the other views and the VideoView are set up.
        if (!video.isPlayable()) {
            finish();
            return;
        }
        durationText = findViewById(R.id.duration_text);
        progressBar = findViewById(R.id.progress);
        videoView = findViewById(R.id.video);

        videoView.setVideoURI(Uri.fromFile(video.videoFile));
        videoView.setOnPreparedListener(this::onVideoPrepared);
        videoView.setOnCompletionListener(this::onPlaybackCompleted);
        AdLogger.executor.submit(this::addSkipButtonIfEnabled);
    }

    /**
     * Save our current position when the activity pauses
     */
    @Override
    protected final void onPause() {
        // The position is read before pausing so it reflects where playback stopped. stopCountdown
        // also drops any pending exit-button reveal, which onResume schedules again.
        position = videoView.getCurrentPosition();
        super.onPause();
        videoView.pause();
        stopCountdown();
    }

    /**
     * Restore the state
     */
    @Override
    protected final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Defaults to 0 when nothing was saved, which onResume treats as a fresh start that logs a
        // video start.
        position = savedInstanceState.getInt("position", 0);
    }

    /**
     * Restore the position and play the video
     * After the delay time passes, show the exit
     * button
     */
    @Override
    protected final void onResume() {
        if (position == 0) {
            // starting the video
            AdLogger.getInstance().onVideoStart(video.campaign);
        }
        // Seeking to the stored offset resumes where onPause left off.
        videoView.seekTo(position);
        super.onResume();
        // closeButtonDelay is in seconds, and a negative value never shows the exit button. With a
        // 5 s delay, resuming at 3000 ms shows the button after 2000 ms, and resuming at 6000 ms
        // shows it at once.
        int showCloseButtonTime = video.campaign.closeButtonDelay * 1000;
        if (showCloseButtonTime >= 0) {
            int delay = showCloseButtonTime - position;
            if (delay <= 0) {
                exitButton.setVisibility(View.VISIBLE);
            } else {
                handler.postDelayed(this::showExitButton, delay);
            }
        }
        videoView.start();
        startCountdown();
    }

    @Override
    protected final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the offset captured in onPause, under the key that onRestoreInstanceState reads
        // back.
        outState.putInt("position", position);
    }
}
