/*
 * Checks the third-party section, whose tiles open the providers' offer walls and whose menu opens
 * the history of lives earned from providers. The user gets credits from two providers and one
 * code. The Ascend tile must start its offers screen with the sub_id the backend keeps for this
 * user's session, and the SeldaRa tile must start its wall. The history screen, built from the
 * intent the menu started, must list the two providers with their totals and a sum that leaves out
 * the code credit.
 */
package de.zalmenex.lifeslide.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.privinex.sdk.Await;
import com.privinex.sdk.ui.OffersActivity;
import com.robinhood.ticker.TickerView;
import com.seldara.android.internal.offerwall.OfferWallActivity;

import de.zalmenex.lifeslide.Backend;
import de.zalmenex.lifeslide.R;
import de.zalmenex.lifeslide.Screens;
import de.zalmenex.lifeslide.activities.MainActivity;
import de.zalmenex.lifeslide.activities.ThirdPartyHistoryActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyFragmentTest {

    @Test
    public void theTilesOpenTheOfferWallsAndTheMenuTheThirdPartyEarningsWithTheirTotal() throws Exception {
        Backend.account("tp-ana");
        Backend.credit("tp-ana", 30, "Ascend");
        Backend.credit("tp-ana", 5, "code");
        Backend.credit("tp-ana", 12, "SeldaRa");
        Backend.signIn("tp-ana", "secret");
        MainActivity main = Screens.mainPage();
        View root = main.getWindow().getDecorView();
        main.findViewById(R.id.action_third_party).performClick();
        // The section opens after delayed work on the main looper, so the clock is moved a second
        // forward before its tiles are tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Screens.tap(root, "Ascend");
        Intent offers = Screens.started(OffersActivity.class);
        // The backend's session for this user must contain the sub_id the offers screen was
        // started with.
        assertTrue(Backend.get("tp-ana", "session/").contains("\"id\":\"" + offers.getStringExtra("sub_id") + "\""));
        Screens.tap(root, "SeldaRa");
        assertNotNull(Screens.started(OfferWallActivity.class));

        shadowOf(main).clickMenuItem(R.id.action_recent);
        // The history screen is built from the intent the menu item started, so it runs with that
        // intent's extras.
        ThirdPartyHistoryActivity history = Robolectric.buildActivity(ThirdPartyHistoryActivity.class,
            Screens.started(ThirdPartyHistoryActivity.class)).setup().get();
        View list = history.getWindow().getDecorView();
        // Only provider credits are listed, SeldaRa above Ascend. The "code" credit has no row.
        Await.until(() -> Screens.texts(list, R.id.provider).equals(List.of("SeldaRa", "Ascend")));
        assertEquals(List.of("12", "30"), Screens.texts(list, R.id.total));
        // The header total is 30 + 12 = 42. The 5 lives from the code are left out.
        assertEquals("42", ((TickerView) history.findViewById(R.id.total)).getText());
    }
}
