/*
 * Tests the bubble's ad choice and the delay after a click against the local backend. The open
 * helper signs a fresh account in, builds BubbleActivity and waits until the advertiser config is
 * stored and the countdown shows, then returns the fragment. The tests then sample pickAd while
 * changing ServiceManager.adPercent, the list switches in the default preferences and the click
 * timestamp in the service preferences. The field layoutType records which format each pick chose.
 * The static percent is restored after every test.
 */
package de.zalmenex.lifeslide.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privinex.sdk.Await;

import de.zalmenex.lifeslide.Backend;
import de.zalmenex.lifeslide.R;
import de.zalmenex.lifeslide.activities.BubbleActivity;
import de.zalmenex.lifeslide.services.LockService;
import de.zalmenex.lifeslide.services.manager.ServiceManager;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the bubble's ad rests on: which list it is picked from, and the delay after a click. */
@RunWith(RobolectricTestRunner.class)
public class BubbleFragmentTest {
    /** The delay a click's reply gave, as the app stores it. */
    private static final long DELAY = 2 * 3600000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Holds SERVICE_DELAY and SERVICE_TIMESTAMP_0, the click delay and the time of the last click,
     * which the tests set directly.
     */
    private final SharedPreferences service = app.getSharedPreferences("LifeSlideServicePreferences", 0);
    /** The percent before the test, which the test sets. */
    private final int adPercent = ServiceManager.adPercent;

    @After
    public void settle() throws Exception {
        Backend.settle();
        // Restores the static percent so a later test starts from the same split.
        ServiceManager.adPercent = adPercent;
    }

    /** The bubble of a signed-in user, once the advertiser config has come. */
    private BubbleFragment open(String name) throws Exception {
        // Static state left by an earlier test is cleared so the activity starts fresh.
        LockService.widgetState = null;
        Backend.account(name);
        Backend.signIn(name, "secret");
        BubbleActivity bubble = Robolectric.buildActivity(BubbleActivity.class).setup().get();
        // Polls until both signs of the config are present: the stored WIDGET_AMRID and a
        // non-empty countdown.
        Await.until(() -> app.getSharedPreferences("LifeSlideStatusPreferences", 0).contains("WIDGET_AMRID")
            && !((TextView) bubble.findViewById(R.id.countdown)).getText().toString().isEmpty());
        return (BubbleFragment) bubble.getSupportFragmentManager().findFragmentById(R.id.fragment_frame);
    }

    /**
     * Takes 60 samples so each allowed layout type very likely shows up, and fails at once if any
     * pick finds no ad.
     */
    private static Set<Integer> picks(BubbleFragment bubble) {
        Set<Integer> picked = new HashSet<>();
        for (int i = 0; i < 60; i++) {
            assertTrue(bubble.pickAd());
            picked.add(bubble.layoutType);
        }
        return picked;
    }

    @Test
    public void theAdIsPickedFromTheListsTheSettingsAllowAndThePercentSplitsThem() throws Exception {
        BubbleFragment bubble = open("pia");
        // Before the ad preferences get their defaults no list is on, so there is nothing to pick.
        assertFalse(bubble.pickAd());
        PreferenceManager.setDefaultValues(app, R.xml.pref_ads, false);
        // At 100 only types 1 to 3 appear, and at -1 only types 4 and 5, so the percent chooses
        // between the two lists.
        ServiceManager.adPercent = 100;
        assertEquals(Set.of(1, 2, 3), picks(bubble));
        ServiceManager.adPercent = -1;
        assertEquals(Set.of(4, 5), picks(bubble));
        // a list switched off counts as empty, whatever the percent
        settings.edit().putBoolean("ads_thirth_party", false).commit();
        // With ads_thirth_party off, even -1 yields only types 1 to 3.
        assertEquals(Set.of(1, 2, 3), picks(bubble));
        settings.edit().putBoolean("ads_thirth_party", true).putBoolean("ads_lifeslide", false).commit();
        ServiceManager.adPercent = 100;
        assertEquals(Set.of(4, 5), picks(bubble));
        // within the delay after a click the full-screen format is held back; the stored list keeps it
        service.edit().putLong("SERVICE_TIMESTAMP_0", System.currentTimeMillis()).commit();
        assertEquals(Set.of(4), picks(bubble));
        // The stored list still contains "5", so holding the format back does not alter the user's
        // list.
        assertTrue(settings.getStringSet("ads_list_3", null).contains("5"));
        settings.edit().putBoolean("ads_thirth_party", false).commit();
        // With both lists off, pickAd returns false.
        assertFalse(bubble.pickAd());
    }

    @Test
    public void withinTheDelayAfterAClickTheAdIsCoveredAndOnlyOnceItHasPassedIsItsTimeTaken() throws Exception {
        PreferenceManager.setDefaultValues(app, R.xml.pref_ads, false);
        // The last click is set one minute short of the end of the delay, so the delay is still
        // running when the bubble opens.
        service.edit().putLong("SERVICE_DELAY", DELAY).putLong("SERVICE_TIMESTAMP_0", System.currentTimeMillis() - DELAY + 60000).commit();
        BubbleFragment bubble = open("quirin");
        // Waits for the overlay text and for adLayout to hold two children, the ad and its cover.
        Await.until(() -> bubble.overlayText != null && ((ViewGroup) bubble.adLayout).getChildCount() == 2);
        bubble.overlayText.performClick();
        assertEquals(app.getString(R.string.fragment_overlay_too_many_unlocks), bubble.overlayText.getText().toString());
        // Inside the delay no refresh is allowed.
        assertFalse(bubble.adManager.shouldRefresh(app, true));

        // This moves the click a minute past the end of the delay.
        long passed = System.currentTimeMillis() - DELAY - 60000;
        service.edit().putLong("SERVICE_TIMESTAMP_0", passed).commit();
        // A refresh asked with false is allowed and leaves the stored timestamp untouched, as the
        // next line shows.
        assertTrue(bubble.adManager.shouldRefresh(app, false));
        assertEquals(passed, service.getLong("SERVICE_TIMESTAMP_0", 0));
        // With true the refresh takes its time, so the very next check with false is refused.
        assertTrue(bubble.adManager.shouldRefresh(app, true));
        assertFalse(bubble.adManager.shouldRefresh(app, false));
    }

    @Test
    public void aRewardedVideoReportsTheSecondsItWasWatched() throws Exception {
        BubbleFragment bubble = open("rike");
        AtomicReference<String> sent = new AtomicReference<>();
        // Records the path of any /thirdparty/ request and passes every request on unchanged.
        bubble.apiClient.addInterceptor(chain -> {
            if (chain.request().url().encodedPath().startsWith("/thirdparty/")) {
                sent.set(chain.request().url().encodedPath());
            }
            return chain.proceed(chain.request());
        });
        // Started and rewarded with no pause between, so the reported seconds segment is 0.
        bubble.onRewardedVideoStarted();
        bubble.onRewarded(null);
        Await.until(() -> sent.get() != null);
        assertEquals("/thirdparty/provider/admob/0/", sent.get());
    }
}
