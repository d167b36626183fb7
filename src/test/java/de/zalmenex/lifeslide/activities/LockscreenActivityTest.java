/*
 * Drives LockService with screen-off and screen-on broadcasts and checks the LockscreenActivity it
 * starts. The page opens empty, loads its ad and reward once the screen comes on, gets a view
 * credited, empties again when the screen goes off, and its buttons open MainActivity sections or
 * finish the page. broadcast sends an action and idles the main looper, so the service's receivers
 * run before the next step. The second test checks that no page opens without a signed-in user and
 * that each screen-on counts exactly one view.
 */
package de.zalmenex.lifeslide.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privinex.sdk.Await;

import de.zalmenex.lifeslide.Backend;
import de.zalmenex.lifeslide.R;
import de.zalmenex.lifeslide.Screens;
import de.zalmenex.lifeslide.services.LockService;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LockscreenActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void settle() throws Exception {
        Backend.settle();
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void shownWhenTheScreenGoesOffItLoadsTheDayAndAnAdWhenItComesOnAndItsButtonsLeadOn() throws Exception {
        Backend.account("lotte");
        Backend.signIn("lotte", "secret");
        PreferenceManager.setDefaultValues(app, R.xml.pref_ads, false);
        // The service is created and started (flags 0, start id 1) so that it handles the screen
        // broadcasts that follow.
        Robolectric.buildService(LockService.class).create().startCommand(0, 1);
        broadcast(Intent.ACTION_SCREEN_OFF);
        // The page is built from the intent LockService started on screen-off.
        LockscreenActivity page = Robolectric.buildActivity(LockscreenActivity.class, Screens.started(LockscreenActivity.class)).setup().get();
        ViewGroup ad = page.findViewById(R.id.ad);
        TextView reward = page.findViewById(R.id.reward);
        assertEquals(0, ad.getChildCount());
        assertEquals("", reward.getText().toString());

        broadcast(Intent.ACTION_SCREEN_ON);
        // On screen-on the ad frame is expected to hold two children and the reward to read "5".
        Await.until(() -> ad.getChildCount() == 2 && "5".equals(reward.getText().toString()));
        assertEquals("0/10", ((TextView) page.findViewById(R.id.unlocks)).getText().toString());
        // The view brings the user's lives to 1; the next screen-off empties the ad frame.
        Await.until(() -> Backend.own("lotte") == 1);
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertEquals(0, ad.getChildCount());

        page.findViewById(R.id.action_share_app).performClick();
        // Sharing opens MainActivity at section 10 and the reward button at section 5, which is
        // expected to show ThirdPartyFragment.
        assertEquals(10, Screens.started(MainActivity.class).getIntExtra("open", 0));
        page.findViewById(R.id.action_reward).performClick();
        Intent offers = Screens.started(MainActivity.class);
        assertEquals(5, offers.getIntExtra("open", 0));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, offers).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("ThirdPartyFragment", main.getSupportFragmentManager().findFragmentById(R.id.fragment_frame).getClass().getSimpleName());
        page.findViewById(R.id.action_unlock).performClick();
        assertTrue(page.isFinishing());
    }

    /** Each page that LockService opens starts with the screen off and counts one view a screen-on; none opens with nobody signed in. */
    @Test
    public void eachScreenOnCountsOneViewAndWithNobodySignedInNoPageOpens() throws Exception {
        PreferenceManager.setDefaultValues(app, R.xml.pref_ads, false);
        Robolectric.buildService(LockService.class).create().startCommand(0, 1);
        broadcast(Intent.ACTION_SCREEN_OFF);
        // The first screen-off happens before anyone signs in, so no page may start.
        assertNull(Screens.started(LockscreenActivity.class));

        Backend.account("linus");
        Backend.signIn("linus", "secret");
        // Round 1 expects 0 lives before the screen-on and 1 after it; round 2 expects 1 and then
        // 2.
        for (int views = 1; views <= 2; views++) {
            broadcast(Intent.ACTION_SCREEN_OFF);
            ActivityController<LockscreenActivity> page = Robolectric.buildActivity(LockscreenActivity.class, Screens.started(LockscreenActivity.class)).setup();
            // Settling, idling for two seconds and settling again lets every request from opening
            // the page finish, so the count read next shows that opening alone credits nothing.
            Backend.settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Backend.settle();
            assertEquals(views - 1, Backend.own("linus"));
            broadcast(Intent.ACTION_SCREEN_ON);
            int counted = views;
            Await.until(() -> Backend.own("linus") == counted);
            // Each page is taken through pause, stop and destroy before the next round's
            // screen-off.
            page.pause().stop().destroy();
        }
    }
}
