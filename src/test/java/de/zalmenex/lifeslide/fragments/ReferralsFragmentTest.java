/*
 * Checks the referrals page opened from the main page's button. The test builds a two-level
 * referral tree with known credits and then checks, for each direct referral, what it brought the
 * signed-in user: 10% of its own lives plus 5% of its referrals' lives, and how many users it
 * referred. The menu item must open the referral management page.
 */
package de.zalmenex.lifeslide.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.privinex.sdk.Await;

import de.zalmenex.lifeslide.Backend;
import de.zalmenex.lifeslide.R;
import de.zalmenex.lifeslide.Screens;
import de.zalmenex.lifeslide.activities.MainActivity;
import de.zalmenex.lifeslide.activities.ManageReferralActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReferralsFragmentTest {

    /** Each row: the total the referral brought, its own 10%, its referrals' 5%, and how many it referred. */
    @Test
    public void theMainPagesButtonListsTheReferralsByWhatTheyBroughtAndTheMenuOpensTheReferrersPage() throws Exception {
        Backend.account("rf-ana");
        Backend.account("rf-bob", "rf-ana");
        Backend.account("rf-cid", "rf-ana");
        Backend.account("rf-dee", "rf-cid");
        Backend.credit("rf-bob", 40, "code");
        Backend.credit("rf-cid", 100, "code");
        Backend.credit("rf-dee", 60, "code");
        Backend.signIn("rf-ana", "secret");
        MainActivity main = Screens.mainPage();
        View root = main.getWindow().getDecorView();

        main.findViewById(R.id.action_referral).performClick();
        // The page opens after delayed work on the main looper, so the clock is moved a second
        // forward before the title is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The title counts direct referrals only, bob and cid, so it reads #2 even though dee also
        // counts through cid.
        Await.until(() -> main.toolbar.getTitle().toString().equals("My referrals #2"));

        // Rows are sorted by what each brought: cid's 13 comes before bob's 4.
        assertEquals(List.of("RF-CID", "RF-BOB"), Screens.texts(root, R.id.username));
        // Cid brought 10% of 100 = 10 plus 5% of dee's 60 = 3, which makes 13. Bob brought 10% of
        // 40 = 4 and has no referrals.
        assertEquals(List.of("13", "4"), Screens.texts(root, R.id.total));
        assertEquals(List.of("10", "4"), Screens.texts(root, R.id.user));
        assertEquals(List.of("3", "0"), Screens.texts(root, R.id.refs));
        // Cid referred one user, dee. Bob referred none.
        assertEquals(List.of("1", "0"), Screens.texts(root, R.id.count));
        shadowOf(main).clickMenuItem(R.id.action_admin_referral);
        assertNotNull(Screens.started(ManageReferralActivity.class));
    }
}
