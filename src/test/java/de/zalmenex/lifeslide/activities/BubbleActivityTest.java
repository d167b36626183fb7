/*
 * Tests BubbleActivity against the local backend, each with a freshly signed-in user. They wait
 * through Await.until for the lives total, the countdown and the ad card to fill in, check through
 * Backend.own the lives credited for ad views and clicks, and read back the preferences the
 * activity writes. An ad is expected only after the pref_ads defaults are stored, so the tests
 * call PreferenceManager.setDefaultValues before building a bubble that should show one. After
 * each test, settle waits for the request threads so that none reaches the next test.
 */
package de.zalmenex.lifeslide.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.privinex.sdk.Await;
import com.privinex.sdk.ui.OffersActivity;
import com.robinhood.ticker.TickerView;
import com.seldara.android.internal.offerwall.OfferWallActivity;

import de.zalmenex.lifeslide.Backend;
import de.zalmenex.lifeslide.R;
import de.zalmenex.lifeslide.Screens;
import de.zalmenex.lifeslide.services.LockService;
import de.zalmenex.lifeslide.services.manager.ServiceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BubbleActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void settle() throws Exception {
        Backend.settle();
    }

    /** A signed-in user, whose first bubble makes the ad manager anew, as after a start. */
    private static void signIn(String name) throws Exception {
        LockService.widgetState = null;
        Backend.account(name);
        Backend.signIn(name, "secret");
    }

    private static String text(BubbleActivity bubble, int id) {
        return ((TextView) bubble.findViewById(id)).getText().toString();
    }

    /** The ad the provider put into the card, once its view is reported. */
    private static View shownAd(BubbleActivity bubble) throws Exception {
        // The success view being shown marks the point where the ad's view is reported; the ad is
        // the first child of the ad frame.
        Await.until(() -> bubble.findViewById(R.id.success).isShown());
        return ((ViewGroup) bubble.findViewById(R.id.ad)).getChildAt(0);
    }

    @Test
    public void showsTheLivesTheDayAndAnAdWhoseViewAndClickTheServerCredits() throws Exception {
        signIn("bea");
        Backend.credit("bea", 7, "test");
        ActivityController<BubbleActivity> first = Robolectric.buildActivity(BubbleActivity.class).setup();
        BubbleActivity bubble = first.get();
        TickerView total = bubble.findViewById(R.id.total);
        // Waits until the ticker shows the 7 credited lives and the countdown has the form
        // hh:mm:ss, such as " 05:12:09 " once trimmed.
        Await.until(() -> "7".equals(total.getText()) && text(bubble, R.id.countdown).trim().matches("\\d\\d:\\d\\d:\\d\\d"));
        assertEquals("5 lives", text(bubble, R.id.reward));
        assertEquals("0/10", text(bubble, R.id.unlocks));
        assertEquals("0/1", text(bubble, R.id.friends));
        // before the first-run setup stores the ad formats there is no ad; leaving the foreground closes it
        assertEquals(0, ((ViewGroup) bubble.findViewById(R.id.ad)).getChildCount());
        first.pause();
        assertTrue(bubble.isFinishing());

        // With the ad defaults stored, the second bubble is expected to show an ad.
        PreferenceManager.setDefaultValues(app, R.xml.pref_ads, false);
        BubbleActivity second = Robolectric.buildActivity(BubbleActivity.class).setup().get();
        View ad = shownAd(second);
        // The reported view raises the lives from 7 to 8; the click then brings them to 13, five
        // more, matching the "5 lives" reward shown, and finishes the bubble.
        Await.until(() -> Backend.own("bea") == 8);
        ad.performClick();
        Await.until(second::isFinishing);
        assertEquals(13, Backend.own("bea"));
        // Six hours in milliseconds, 6 × 3,600,000 = 21,600,000.
        assertEquals(6 * 3600000L, app.getSharedPreferences("LifeSlideServicePreferences", 0).getLong("SERVICE_DELAY", 0));
    }

    @Test
    public void theSwitchesStoreTheWidgetSettingsTheTilesOpenTheOfferWallsAndTheBellTheDashboard() throws Exception {
        signIn("bert");
        ActivityController<BubbleActivity> controller = Robolectric.buildActivity(BubbleActivity.class).setup();
        BubbleActivity bubble = controller.get();
        Await.until(() -> !text(bubble, R.id.countdown).isEmpty());
        bubble.findViewById(R.id.persistent_mode).performClick();
        bubble.findViewById(R.id.hide_bubble).performClick();
        SharedPreferences status = app.getSharedPreferences("LifeSlideStatusPreferences", 0);
        // Each getBoolean default is the opposite of the expected value, so a key that was never
        // written fails the assertion.
        assertFalse(status.getBoolean("WIDGET_PERSISTENT", true));
        assertTrue(status.getBoolean("WIDGET_HIDE", false));

        bubble.findViewById(R.id.privinex).performClick();
        // Screens.started consumes the queue up to the match, so each tile's activity is looked up
        // right after its click.
        assertNotNull(Screens.started(OffersActivity.class));
        assertTrue(bubble.findViewById(R.id.toolbar_progress_bar).isShown());
        bubble.findViewById(R.id.seldara).performClick();
        assertNotNull(Screens.started(OfferWallActivity.class));
        bubble.findViewById(R.id.videos).performClick();
        // The videos tile starts nothing and only shows this toast.
        assertEquals(app.getString(R.string.implementing_feature), ShadowToast.getTextOfLatestToast());

        shadowOf(bubble).clickMenuItem(R.id.action_dashboard);
        // The dashboard is started for a result with request code 42; unlike the first test,
        // pausing here does not finish the bubble.
        assertEquals(42, shadowOf(bubble).getNextStartedActivityForResult().requestCode);
        controller.pause();
        assertFalse(bubble.isFinishing());
    }

    /** The server's config may leave the provider to the app, as here with the percent at 100. */
    @Test
    public void theAdManagerStartsWithTheStoredProviderTakesTheServersConfigAndServesEachNewBubble() throws Exception {
        signIn("bodo");
        PreferenceManager.setDefaultValues(app, R.xml.pref_ads, false);
        // SERVICE_TYPE 1 is stored before the bubble starts, and the server is set to advertiser 2
        // at 100 percent.
        app.getSharedPreferences("LifeSlideServicePreferences", 0).edit().putInt("SERVICE_TYPE", 1).commit();
        Backend.admin("advertiser/", "{\"advertiser\":2,\"percent\":100}");
        try {
            ActivityController<BubbleActivity> first = Robolectric.buildActivity(BubbleActivity.class).setup();
            assertFalse(shownAd(first.get()) instanceof AdView);
            // adPercent reaching 100 shows that the server's config was taken.
            Await.until(() -> ServiceManager.adPercent == 100);
            assertEquals("1000000001", app.getSharedPreferences("LifeSlideStatusPreferences", 0).getString("WIDGET_AMBID", null));
            first.pause();

            BubbleActivity second = Robolectric.buildActivity(BubbleActivity.class).setup().get();
            assertFalse(shownAd(second) instanceof AdView);
        } finally {
            // The finally block puts the server's config back to advertiser 0 at 5 percent even
            // when an assertion fails, so later tests do not see the changed config.
            Backend.admin("advertiser/", "{\"advertiser\":0,\"percent\":5}");
        }
    }
}
