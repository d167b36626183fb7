/*
 * Checks the foreground service that keeps a floating chat head on the screen and reacts to the
 * screen turning off and to unlocks. head() finds the head among the windows the shadow window
 * manager holds, and broadcast() sends an action and idles the main looper so the service's
 * receiver runs. One test follows the service from its start by the main screen through
 * screen-off, unlock, a restart from its notification, a tap on the head and its destroy. The
 * other drives preference flags: root detection makes it ignore screen-off, and the widget flags
 * decide whether the head comes back after unlock.
 */
package de.zalmenex.lifeslide.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import de.zalmenex.lifeslide.Backend;
import de.zalmenex.lifeslide.R;
import de.zalmenex.lifeslide.Screens;
import de.zalmenex.lifeslide.activities.BubbleActivity;
import de.zalmenex.lifeslide.activities.LockscreenActivity;
import de.zalmenex.lifeslide.activities.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class LockServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void settle() throws Exception {
        Backend.settle();
    }

    /** The floating chat head's content, or null while none is on the screen. */
    private ViewGroup head() {
        // Only views added through the window manager are scanned. The head is the FloatingView,
        // and its first child holds the content that takes taps.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view instanceof jp.co.recruit_lifestyle.android.floatingview.FloatingView) {
                return (ViewGroup) ((ViewGroup) view).getChildAt(0);
            }
        }
        return null;
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        // Receivers run on the main looper, so idling it makes the broadcast's effects visible at
        // once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startedByMainItShowsTheHeadAndOpensTheLockPageOnScreenOffAndTheBubbleOnUnlockOrTap() throws Exception {
        Backend.account("leni");
        Backend.signIn("leni", "secret");
        // Setting up the main screen starts the service, and that start intent is taken to build
        // the service under test.
        Robolectric.buildActivity(MainActivity.class).setup();
        ServiceController<LockService> service = Robolectric.buildService(LockService.class,
            shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        // The foreground notification's id must be 4242, and its title comes from the foreground
        // title string.
        assertEquals(4242, shadowOf(service.get()).getLastForegroundNotificationId());
        assertEquals(app.getString(R.string.foreground_service_title), shadowOf(notification).getContentTitle());
        assertNotNull(head());

        broadcast(Intent.ACTION_SCREEN_OFF);
        // Screen-off removes the head and starts the lock screen. The unlock that follows starts
        // the bubble.
        assertNull(head());
        assertNotNull(Screens.started(LockscreenActivity.class));
        broadcast(Intent.ACTION_USER_PRESENT);
        assertNotNull(Screens.started(BubbleActivity.class));

        // the notification starts it again, which shows the head; a tap on the head opens the bubble
        notification.contentIntent.send();
        // A new start id, 2, goes with the intent that the notification started.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        head().performClick();
        assertNotNull(Screens.started(BubbleActivity.class));

        // destroyed, it has WakeUpLifeSlide start it again
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // After destroy, the next started service must be the lock service again.
        assertEquals(LockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void rootDetectedIgnoresTheScreenAndWithoutPersistenceTheHeadFollowsHide() {
        // Only a login id is written to the preferences, so the service starts without a backend
        // sign-in.
        app.getSharedPreferences("LifeSlideLoginPreferences", 0).edit().putString("LOGIN_CREDENTIALS_ID", "1").commit();
        Robolectric.buildService(LockService.class).create().startCommand(0, 1);
        // With root detected, screen-off leaves the head in place and no lock screen starts.
        app.getSharedPreferences("LifeSlideRootPreferences", 0).edit().putBoolean("ROOT_DETECTED", true).commit();
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertNotNull(head());
        assertNull(Screens.started(LockscreenActivity.class));

        app.getSharedPreferences("LifeSlideRootPreferences", 0).edit().putBoolean("ROOT_DETECTED", false).commit();
        app.getSharedPreferences("LifeSlideStatusPreferences", 0).edit().putBoolean("WIDGET_PERSISTENT", false)
            .putBoolean("WIDGET_HIDE", true).commit();
        broadcast(Intent.ACTION_SCREEN_OFF);
        broadcast(Intent.ACTION_USER_PRESENT);
        assertNull(head());
        // Clearing the hide flag brings the head back on the next unlock, and in this setup the
        // unlock starts no bubble.
        app.getSharedPreferences("LifeSlideStatusPreferences", 0).edit().putBoolean("WIDGET_HIDE", false).commit();
        broadcast(Intent.ACTION_USER_PRESENT);
        assertNotNull(head());
        assertNull(Screens.started(BubbleActivity.class));
    }
}
