/*
 * Turns activity lifecycle events and home-key broadcasts into the foreground, background and
 * home-key calls of a MonitorListener. start() first checks the running process list once, so an
 * app already in front is reported at once. It then wires a new ActivityTracker's two listeners to
 * onForeground and onBackground and registers the tracker with the Application. A receiver for
 * closed system dialogs reports onHomeKey only while the tracker holds a resumed activity. Nothing
 * is reported until start() is called, and each call registers another tracker and receiver.
 */
package io.presage.lifecycle;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import io.presage.runtime.Logger;

import java.util.Iterator;
import java.util.List;

public class ForegroundMonitor extends MonitorBase {
    public static final String TAG;

    static {
        TAG = "ForegroundMonitor";
    }

    private BroadcastReceiver homeKeyReceiver;
    private Application application;
    private ActivityTracker activityTracker;

    public ForegroundMonitor(Application application, MonitorListener monitorListener) {
        super(monitorListener);
        this.application = application;
    }

    @Override
    public final void start() {
        // A fresh tracker per start(); the listeners and receiver below all read this field.
        activityTracker = new ActivityTracker();
        // A null process list counts as not in foreground.
        ActivityManager activityManager = (ActivityManager)this.application.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        // true when a process of this package currently has foreground importance
        boolean inForeground = false;
        if(runningAppProcesses != null) {
            Iterator<ActivityManager.RunningAppProcessInfo> iterator = runningAppProcesses.iterator();

            while(iterator.hasNext()) {
                ActivityManager.RunningAppProcessInfo processInfo = iterator.next();
                // contains also matches secondary processes named after the package, such as "pkg:remote".
                if(processInfo.processName.contains(this.application.getPackageName()) && processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    inForeground = true;
                    break;
                }
            }
        }

        // An app already in front at start gets the same onForeground call that onEnter makes, so
        // listeners see one signal for coming to the front.
        if(inForeground && this.listener != null) {
            this.listener.onForeground();
        }

        // Reached only for the first started activity while the screen is unlocked, as
        // ActivityTracker.onActivityStarted decides.
        this.activityTracker.enterListener = new ActivityTracker.EnterListener() {
            @Override
            public final void onEnter(Activity activity) {
                Logger.info(ForegroundMonitor.TAG, String.format("onEnter %s", new Object[]{activity.getClass().getName()}));
                if(ForegroundMonitor.this.listener != null) {
                    ForegroundMonitor.this.listener.onForeground();
                }

            }
        };
        // Maps an empty started list to onBackground.
        this.activityTracker.emptyListener = new ActivityTracker.EmptyStackListener() {
            @Override
            public final void onEmpty() {
                if(ForegroundMonitor.this.listener != null) {
                    ForegroundMonitor.this.listener.onBackground();
                }
            }
        };
        // Reads activityTracker through the outer instance, so it sees whichever tracker the
        // latest start() stored.
        this.homeKeyReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                // All three must hold: the action, a reason extra equal to homekey, and a nonzero
                // resumedActivityHash, which ActivityTracker keeps set from an activity's resume
                // until its pause.
                if(Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction()) && "homekey".equals(intent.getStringExtra("reason")) && ForegroundMonitor.this.activityTracker.resumedActivityHash != 0) {
                    Logger.info(ForegroundMonitor.TAG, "Home key pressed from one of our activities");
                    if(ForegroundMonitor.this.listener != null) {
                        ForegroundMonitor.this.listener.onHomeKey();
                    }
                }

            }
        };
        // Registered before the receiver, so lifecycle tracking is active even if receiver
        // registration throws below.
        this.application.registerActivityLifecycleCallbacks(this.activityTracker);

        try {
            // A failure here is only logged; foreground and background calls keep working but
            // onHomeKey never fires.
            this.application.registerReceiver(this.homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        } catch (Exception exception) {
            Logger.error(TAG, "register ACTION_CLOSE_SYSTEM_DIALOGS error", exception);
        }

    }
}
