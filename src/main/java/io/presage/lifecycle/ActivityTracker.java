/*
 * Follows the app's activity lifecycle callbacks to tell when its first activity starts and when
 * its last one stops. Started activities are kept as a list of class hash codes. EnterListener
 * fires when that list grows to one entry while the screen is not locked, and EmptyStackListener
 * fires when a stop leaves the list empty. It also keeps the class hash of the resumed activity,
 * cleared on pause, which ForegroundMonitor reads when a home-key broadcast arrives.
 */
package io.presage.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Bundle;

import io.presage.runtime.Logger;

import java.util.ArrayList;
import java.util.List;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    public static final String TAG = "ActivityTracker";
    EnterListener enterListener;
    EmptyStackListener emptyListener;

    /**
     * One entry per started activity, keyed by the class's hashCode rather than the instance, so
     * two open instances of one class add two equal entries and each stop removes just one of
     * them.
     */
    private List<Integer> startedActivityHashes = new ArrayList<>();
    /**
     * Class hash of the activity now resumed, or 0 when none is; 0 doubles as the empty value.
     */
    int resumedActivityHash = 0;

    @Override
    public void onActivityStarted(Activity activity) {
        if(activity == null) {
            return;
        }

        Logger.info(TAG, String.format("%s started (%s)", new Object[]{activity.getClass().getName(), activity
                .getClass().hashCode()}));
        this.startedActivityHashes.add(activity.getClass().hashCode());

        // notify only for the first started activity while the screen is not locked
        if(this.startedActivityHashes.size() == 1 && !((KeyguardManager)activity.getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE))
                .inKeyguardRestrictedInputMode()) {
            // Read into a local so the null check and the call see the same listener.
            EnterListener listener = this.enterListener;
            if(listener != null) {
                listener.onEnter(activity);
            }
        }

    }

    @Override
    public void onActivityResumed(Activity activity) {
        if(activity == null) {
            return;
        }

        Logger.info(TAG, String.format("%s resumed (%s)", new Object[]{activity.getClass().getName
                (), activity.getClass().hashCode()}));
        // Overwritten on each resume; nothing checks that the activity was started first.
        resumedActivityHash = activity.getClass().hashCode();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if(activity == null) {
            return;
        }

        Logger.info(TAG, String.format("%s paused (%s)", new Object[]{activity.getClass().getName
                (), activity.getClass().hashCode()}));
        // Cleared only when the paused class matches the stored one, so a late pause from another
        // activity leaves the newer resume in place.
        if(activity.getClass().hashCode() == resumedActivityHash) {
            resumedActivityHash = 0;
        }

    }

    @Override
    public void onActivityStopped(Activity activity) {
        if(activity == null) {
            return;
        }

        Logger.info(TAG, String.format("%s stopped (%s)", new Object[]{activity.getClass().getName
                (), activity.getClass().hashCode()}));
        // Integer.valueOf makes this remove(Object), dropping one matching entry; remove(int)
        // would take the hash as an index.
        this.startedActivityHashes.remove(Integer.valueOf(activity.getClass().hashCode()));
        // Fires on each stop that leaves the list empty, including a stop for a class never
        // recorded as started.
        if(this.startedActivityHashes.isEmpty() && this.emptyListener != null) {
            this.emptyListener.onEmpty();
        }

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    public interface EmptyStackListener {
        void onEmpty();
    }

    public interface EnterListener {
        void onEnter(Activity activity);
    }
}
