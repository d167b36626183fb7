/*
 * Runs a foreground service that watches screen broadcasts and draws a floating chat-head bubble
 * over other apps. The first start (startId ≤ 1) registers the screen receiver, posts the
 * foreground notification and shows the bubble. Later starts, including notification taps that
 * carry a "touch" extra, only redraw the bubble unless it is hidden. While no root flag is stored,
 * the screen receiver opens the lock-screen activity on screen-off and, on unlock, opens the
 * bubble activity or redraws the bubble. showChatHead builds a new FloatingViewManager on each
 * call and attaches the view by writing the library's fields directly, and bubbleManager is shared
 * by the receiver, the click handler and onDestroy.
 */
package de.zalmenex.lifeslide.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import de.zalmenex.lifeslide.R;
import de.zalmenex.lifeslide.activities.BubbleActivity;
import de.zalmenex.lifeslide.activities.LockscreenActivity;
import de.zalmenex.lifeslide.core.PreferenceEditors;
import de.zalmenex.lifeslide.fragments.LockscreenFragment2;
import de.zalmenex.lifeslide.services.manager.ServiceManager;

import jp.co.recruit_lifestyle.android.floatingview.FloatingView;
import jp.co.recruit_lifestyle.android.floatingview.FloatingViewListener;
import jp.co.recruit_lifestyle.android.floatingview.FloatingViewManager;
import jp.co.recruit_lifestyle.android.floatingview.TrashView;

public class LockService extends Service {
    public static ServiceManager widgetState;
    /**
     * Stays null until showChatHead first runs for a signed-in user; until then the removals in
     * the screen-off case and in onDestroy throw and are caught.
     */
    private FloatingViewManager bubbleManager;
    /**
     * Refreshed on each showChatHead call and read later by the click listener to compute the
     * default position.
     */
    private DisplayMetrics displayMetrics;
    private View chatHeadLayout;
    /**
     * Child of chatHeadLayout that clicks toggle and that the delayed pulse animates; both fields
     * are replaced on each showChatHead call.
     */
    private View buttonView;
    /**
     * Registered only on the first start in onStartCommand and unregistered in onDestroy.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {

            // Check for root
            SharedPreferences rootPreferences = getBaseContext().getSharedPreferences("LifeSlideRootPreferences", Context.MODE_PRIVATE);
            // A missing ROOT_DETECTED key counts as false, so broadcasts are handled until the
            // flag is stored as true.
            if (!rootPreferences.getBoolean("ROOT_DETECTED", false)) {

                switch (intent.getAction()) {

                    // Screen went off!
                    case Intent.ACTION_SCREEN_OFF:

                        try {
                            bubbleManager.removeAllViewToWindow();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // A signed-in user's lock-screen page is there when the screen comes on
                        // again; it starts with the screen off.
                        LockscreenFragment2.screenOn = false;
                        if (getApplicationContext().getSharedPreferences("LifeSlideLoginPreferences", Context.MODE_PRIVATE).getString("LOGIN_CREDENTIALS_ID", null) != null) {
                            Intent lockscreen = new Intent(getApplicationContext(), LockscreenActivity.class);
                            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started
                            // from a service context, not from an activity.
                            lockscreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(lockscreen);
                        }

                        break;
                    // User unlocked the device!
                    case Intent.ACTION_USER_PRESENT:

                        // WIDGET_PERSISTENT defaults to true, so with nothing stored, unlock opens
                        // BubbleActivity; the bubble is redrawn only when it is false and
                        // WIDGET_HIDE is not true.
                        if (getApplicationContext().getSharedPreferences("LifeSlideStatusPreferences", Context.MODE_PRIVATE).getBoolean("WIDGET_PERSISTENT", true)) {
                            Intent intentNew = new Intent(getApplicationContext(), BubbleActivity.class);
                            intentNew.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intentNew);
                        } else if (!getApplicationContext().getSharedPreferences("LifeSlideStatusPreferences", Context.MODE_PRIVATE).getBoolean("WIDGET_HIDE", false)) {
                            showChatHead();
                        }

                        break;
                    // SCREEN_ON is in the filter, but this case does nothing.
                    case Intent.ACTION_SCREEN_ON:

                        break;
                }
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // startId 1 is treated as this instance's first start; every later start takes the else
        // branch, so the receiver and the notification are set up only once.
        if (startId <= 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Written only on API 26 and newer; commit() writes synchronously.
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("ads_persistent", true).commit();
            }

            // Screen lock and receivers
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            // Screen on and off broadcasts reach only receivers registered at runtime, which is
            // why the receiver is registered here and not declared elsewhere.
            registerReceiver(screenReceiver, filter);

            // Intent.
            Intent notificationIntent = new Intent(this, LockService.class);
            // The "touch" extra marks starts that come from the notification tap; the else branch
            // uses it to show the bubble even when WIDGET_HIDE is true.
            notificationIntent.putExtra("touch", true);
            // Request code 0 with FLAG_UPDATE_CURRENT means each first start reuses one
            // PendingIntent and updates its extras.
            PendingIntent pendingIntent = PendingIntent.getService(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            if (Build.VERSION.SDK_INT >= 26) {
                CharSequence name = "LifeSlide!";// The user-visible name of the channel.
                int importance = NotificationManager.IMPORTANCE_HIGH;

                // The id "LifeSlide!" must match the channel id set on the builder below, or the
                // notification is not shown on API 26 and newer.
                NotificationChannel mChannel = new NotificationChannel("LifeSlide!", name, importance);

                // Register the notification channel.
                NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(mChannel);

            }

            // Notification
            boolean bool = Build.VERSION.SDK_INT >= 21;
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setContentTitle(getString(R.string.foreground_service_title))
                    .setTicker(getString(R.string.foreground_service_ticker))
                    .setContentText(getString(R.string.foreground_service_text))
                    .setSmallIcon(bool ? R.mipmap.ic_notification : R.mipmap.ic_launcher);

            // Content intent and channel id are assigned as builder fields, not through setters;
            // tapping the notification restarts this service with the "touch" extra.
            builder.mContentIntent = pendingIntent; // Intent notification wird hiermit gesetzt
            builder.mChannelId = "LifeSlide!";
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
            Notification notification = builder.build();
            // Notification end.

            startForeground(4242, notification);

            showChatHead();
        } else {
            // After the system recreates a START_STICKY service, intent can be null, so the null
            // check must come before hasExtra.
            boolean menuTrigger = intent != null && intent.hasExtra("touch");
            // Example: a notification tap redraws the bubble even with WIDGET_HIDE true; a plain
            // restart with WIDGET_HIDE true draws nothing.
            if (menuTrigger || !getApplicationContext().getSharedPreferences("LifeSlideStatusPreferences", Context.MODE_PRIVATE).getBoolean("WIDGET_HIDE", false)) {
                showChatHead();
            }


        }

        // START_STICKY asks the system to recreate the service after it is killed, passing a null
        // intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        try {
            // The WakeUpAgain broadcast is sent before teardown. If sending throws, the rest is
            // skipped.
            Intent wakeUpIntent = new Intent("de.zalmenex.lifeslide.WakeUpAgain");
            wakeUpIntent.setAction("de.zalmenex.lifeslide.WakeUpAgain");
            sendBroadcast(wakeUpIntent);

            unregisterReceiver(screenReceiver);
            bubbleManager.removeAllViewToWindow();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Kept outside the try so the superclass teardown runs even when the broadcast or the
        // removals throw.
        super.onDestroy();
    }

    /**
     * Draws the bubble for a signed-in user by dropping the old manager's views, inflating a fresh
     * layout and manager, and attaching it with the trash view; any exception is printed and
     * swallowed.
     */
    private void showChatHead() {

        try {
            // When no login ID is stored, nothing is drawn and any existing bubble is left as it
            // is.
            if (getApplicationContext().getSharedPreferences("LifeSlideLoginPreferences", Context.MODE_PRIVATE).getString("LOGIN_CREDENTIALS_ID", null) != null) {

                // If bubble manager does already exist, remove old
                if (bubbleManager != null) {
                    try {
                        bubbleManager.removeAllViewToWindow();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // New manager layout
                displayMetrics = new DisplayMetrics();
                WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
                wm.getDefaultDisplay().getMetrics(displayMetrics);
                // The cast needs widget_chathead's root to be a RelativeLayout; any other root
                // throws, and the outer catch handles it.
                chatHeadLayout = (RelativeLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.widget_chathead, null, false);
                buttonView = chatHeadLayout.findViewById(R.id.button);

                chatHeadLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int[] loc = new int[2];
                        // Both defaults come from the screen width: on a 1080-pixel-wide screen, X
                        // = 864 and Y = 972.
                        loc[0] = (int) (displayMetrics.widthPixels * 0.8);
                        loc[1] = (int) (displayMetrics.widthPixels * 0.9);

                        // Each click stores these defaults, not the bubble's dragged position, so
                        // the next showChatHead places it at 80%/90% of the width again.
                        PreferenceEditors.getStatusEditor(getApplicationContext()).putInt("WIDGET_X", loc[0]).commit();
                        PreferenceEditors.getStatusEditor(getApplicationContext()).putInt("WIDGET_Y", loc[1]).commit();

                        // Each click flips the button between VISIBLE and GONE.
                        buttonView.setVisibility(buttonView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);

                        // Reset the trash view's state
                        TrashView trashView = bubbleManager.mTrashView;
                        // mIsEnabled is cleared first, so dismiss() runs exactly when mIsEnabled was true.
                        if (trashView.mIsEnabled) {
                            trashView.mIsEnabled = false;
                            if (!trashView.mIsEnabled) {
                                trashView.dismiss();
                            }
                        }

                        // The bubble activity opens on every click, after the trash view is reset.
                        Intent intentNew = new Intent(getApplicationContext(), BubbleActivity.class);
                        intentNew.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intentNew);

                    }
                });
                bubbleManager = new FloatingViewManager(getApplicationContext(), new FloatingViewListener() {
                });

                // This local shadows the field and is filled from the same display; the defaults,
                // margin and log below use it.
                DisplayMetrics displayMetrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(displayMetrics);
                Log.v("LifeSlide!", displayMetrics.widthPixels + " " + displayMetrics.heightPixels + " " + displayMetrics.xdpi + " " + displayMetrics.ydpi);
                // The library's fixed trash icon is replaced by writing to its view field
                // directly.
                bubbleManager.mTrashView.mFixedTrashIconView.setImageResource(R.drawable.ic_trash_fixed);

                // Action trash icon and its size
                TrashView trashView = bubbleManager.mTrashView;
                trashView.mActionTrashIconView.setImageResource(R.drawable.ic_trash_action);
                Drawable actionDrawable = trashView.mActionTrashIconView.getDrawable();
                if (actionDrawable != null) {
                    // If the drawable is null, the base width and height keep their previous values.
                    trashView.mActionTrashIconBaseWidth = actionDrawable.getIntrinsicWidth();
                    trashView.mActionTrashIconBaseHeight = actionDrawable.getIntrinsicHeight();
                }

                // Same defaults as in the click listener: on a 720-pixel-wide screen, X = 576 and
                // Y = 648.
                int[] loc = new int[2];
                loc[0] = (int) (displayMetrics.widthPixels * 0.8);
                loc[1] = (int) (displayMetrics.widthPixels * 0.9);

                // Set ChatHead Params
                FloatingViewManager.Options params = new FloatingViewManager.Options();

                // Stored WIDGET_X and WIDGET_Y take precedence; mode 0 is MODE_PRIVATE, matching
                // the other reads of this file.
                params.floatingViewX = getApplicationContext().getSharedPreferences("LifeSlideStatusPreferences", 0).getInt("WIDGET_X", loc[0]);
                params.floatingViewY = getApplicationContext().getSharedPreferences("LifeSlideStatusPreferences", 0).getInt("WIDGET_Y", loc[1]);

                // Eight density-independent pixels in pixels: density 2.0 gives 16.
                params.overMargin = (int) (8 * displayMetrics.density);

                // Wrap the chat head and attach it to the window
                FloatingViewManager manager = bubbleManager;
                View view = chatHeadLayout;
                // This must be read before the new view is added to mFloatingViewList.
                boolean firstAttach = manager.mFloatingViewList.isEmpty();
                // The floating view takes its start position, shape, margin, move direction and
                // initial-move animation from the options; physics is used only on API 16 and
                // newer.
                FloatingView floatingView = new FloatingView(manager.mContext);
                floatingView.mInitX = params.floatingViewX;
                floatingView.mInitY = params.floatingViewY;
                // The manager is the touch listener, so drags on the bubble are handled by the
                // manager.
                floatingView.setOnTouchListener(manager);
                floatingView.mShape = params.shape;
                floatingView.mOverMargin = params.overMargin;
                floatingView.mMoveDirection = params.moveDirection;
                floatingView.mUsePhysics = params.usePhysics && Build.VERSION.SDK_INT >= 16;
                floatingView.mAnimateInitialMove = params.animateInitialMove;
                // The chat head's size comes from the options' width and height.
                view.setLayoutParams(new FrameLayout.LayoutParams(params.floatingViewWidth, params.floatingViewHeight));
                floatingView.addView(view);
                // When mDisplayMode is 2, the view is attached hidden.
                if (manager.mDisplayMode == 2) {
                    floatingView.setVisibility(View.GONE);
                }
                manager.mFloatingViewList.add(floatingView);
                // The manager is set as the trash listener before the trash view is added to the
                // window.
                manager.mTrashView.mTrashViewListener = manager;
                manager.mWindowManager.addView(floatingView, floatingView.mParams);
                // On first attach, the fullscreen observer is added and mTargetFloatingView is set. On
                // later attaches, the trash view is removed so it can be re-added after the new floating view.
                if (firstAttach) {
                    manager.mWindowManager.addView(manager.mFullscreenObserverView, manager.mFullscreenObserverView.mParams);
                    manager.mTargetFloatingView = floatingView;
                } else {
                    manager.mWindowManager.removeViewImmediate(manager.mTrashView);
                }
                manager.mWindowManager.addView(manager.mTrashView, manager.mTrashView.mParams);

                // Runs once per showChatHead call after 30,000 ms. It reads the buttonView field
                // when it fires, so if the bubble was rebuilt in the meantime, the newest button
                // pulses.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        Animation pulse = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.heart_pulse);
                        buttonView.startAnimation(pulse);
                    }
                }, 30000L);
            }
        } catch (Exception e) {
            // Any failure while building or attaching the bubble is printed and swallowed, and the
            // service keeps running.
            e.printStackTrace();
        }
    }
}
