/*
 * Checks the ranking section's two modes, total lives and number of referrals, and how the
 * toolbar's menu item switches between them. Each test builds its own users with the backend
 * helpers, signs one in, opens the main screen and then polls the shown rows. It also covers a
 * second visit showing a stored ranking before the server answers, and the help text that follows
 * the mode. Separate name prefixes per test keep the users apart, and rows() picks out only the
 * given names from the full list.
 */
package de.zalmenex.lifeslide.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.privinex.sdk.Await;
import com.robinhood.ticker.TickerView;

import de.zalmenex.lifeslide.Backend;
import de.zalmenex.lifeslide.R;
import de.zalmenex.lifeslide.Screens;
import de.zalmenex.lifeslide.activities.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RankFragmentTest {

    @Test
    public void theRankingListsTheUsersByLivesAndTheMenuTogglesToTheReferralsAndBack() throws Exception {
        Backend.account("rk-ana");
        Backend.account("rk-ben");
        // Ana refers cai and dan and ben refers eva, so the referral mode must rank ana with 2
        // ahead of ben with 1.
        Backend.account("rk-cai", "rk-ana");
        Backend.account("rk-dan", "rk-ana");
        Backend.account("rk-eva", "rk-ben");
        Backend.credit("rk-ana", 30, "code");
        Backend.credit("rk-ben", 50, "code");
        Backend.signIn("rk-ana", "secret");
        MainActivity main = Screens.main(1);
        View root = main.getWindow().getDecorView();

        // Names are shown upper-cased, so every lookup below uses the upper-case form.
        Await.until(() -> Screens.texts(root, R.id.username).contains("RK-BEN"));
        assertEquals("Addiction level", main.toolbar.getTitle().toString());
        // By lives ben's 50 comes before ana's 30. Only these two names are kept, because users
        // from other tests can share the list.
        assertEquals(List.of("RK-BEN:50", "RK-ANA:30"), rows(root, "RK-ANA", "RK-BEN"));
        Screens.dismissShowcases(main);

        // The same menu item toggles both ways: the first click shows the referral counts and the
        // second brings the lives back.
        shadowOf(main).clickMenuItem(R.id.action_rank);
        Await.until(() -> rows(root, "RK-ANA", "RK-BEN").equals(List.of("RK-ANA:2", "RK-BEN:1")));
        assertEquals("Community managers", main.toolbar.getTitle().toString());
        shadowOf(main).clickMenuItem(R.id.action_rank);
        Await.until(() -> rows(root, "RK-ANA", "RK-BEN").equals(List.of("RK-BEN:50", "RK-ANA:30")));
        assertEquals("Addiction level", main.toolbar.getTitle().toString());
    }

    /** The first visit stores the answer; the next shows it while the server is still busy, then the server's own. */
    @Test
    public void aVisitShowsTheStoredRankingFirstAndThenTheServersAnswer() throws Exception {
        Backend.account("rc-ana");
        Backend.account("rc-ben");
        Backend.credit("rc-ana", 50, "code");
        Backend.credit("rc-ben", 30, "code");
        Backend.signIn("rc-ana", "secret");
        View first = Screens.main(1).getWindow().getDecorView();
        Await.until(() -> rows(first, "RC-ANA", "RC-BEN").equals(List.of("RC-ANA:50", "RC-BEN:30")));
        // This credit lands after the first visit, so the server's next answer is ben 30 + 40 =
        // 70, now above ana's 50.
        Backend.credit("rc-ben", 40, "code");

        View second;
        // While this block holds the server class's monitor, the second screen can only show the
        // stored ranking: the old 50/30 order.
        synchronized (Class.forName("localserver.LifeSlideServer")) {
            second = Screens.main(1).getWindow().getDecorView();
            Await.until(() -> rows(second, "RC-ANA", "RC-BEN").equals(List.of("RC-ANA:50", "RC-BEN:30")));
        }
        // Once the monitor is released the server's newer answer replaces the stored one, and the
        // order flips to RC-BEN:70 before RC-ANA:50.
        Await.until(() -> rows(second, "RC-ANA", "RC-BEN").equals(List.of("RC-BEN:70", "RC-ANA:50")));
    }

    /** The mode picks the paragraph that the top rows' help shows: lives earned, or referrals. */
    @Test
    public void theTopRowsHelpExplainsTheRankingShown() throws Exception {
        Backend.account("rm-ana");
        // Ben's sign-up names ana as referrer, which gives ana 1 in the referral mode.
        Backend.account("rm-ben", "rm-ana");
        Backend.credit("rm-ana", 20, "code");
        Backend.signIn("rm-ana", "secret");
        MainActivity main = Screens.main(1);
        View root = main.getWindow().getDecorView();
        Await.until(() -> !rows(root, "RM-ANA").isEmpty());
        Screens.dismissShowcases(main);

        // The circle opens the help for the top rows, and its paragraph depends on the mode that
        // is showing.
        main.findViewById(R.id.circle).performClick();
        Await.until(() -> Screens.text(root, "The top users, by lives earned.") != null);
        Screens.dismissShowcases(main);
        shadowOf(main).clickMenuItem(R.id.action_rank);
        Await.until(() -> rows(root, "RM-ANA").equals(List.of("RM-ANA:1")));
        main.findViewById(R.id.circle).performClick();
        Await.until(() -> Screens.text(root, "The top community managers, by number of referrals.") != null);
    }

    /** The ranking's one-item help, once read, ends the showcase: Ranking, Main page, Ranking all load again. */
    @Test
    public void afterTheRankingsHelpTheMainPageAndTheRankingLoadAgain() throws Exception {
        Backend.account("rh-ana");
        Backend.credit("rh-ana", 155, "code");
        Backend.signIn("rh-ana", "secret");
        MainActivity main = Screens.mainPage();
        View root = main.getWindow().getDecorView();
        // The loop repeats the same drawer steps, and each section must load even after the
        // showcase shown before it was dismissed.
        for (String section : new String[] {"Ranking", "Main page", "Ranking"}) {
            Screens.openDrawer(main);
            Screens.tap(root, section);
            if (section.equals("Main page")) {
                // The main page's ticker shows the user's total, so a 155 there means the page has
                // loaded again.
                Await.until(() -> "155".equals(((TickerView) main.findViewById(R.id.total)).getText()));
            } else {
                Await.until(() -> rows(root, "RH-ANA").equals(List.of("RH-ANA:155")));
            }
            Screens.dismissShowcases(main);
        }
    }

    /** The rows of those users, in the order shown, as NAME:total. */
    private static List<String> rows(View root, String... users) {
        // Names and totals are separate lists of view texts, paired by index. This assumes both
        // come in the same row order and the totals list is at least as long. For example, names
        // [X, RK-BEN, RK-ANA] and totals [9, 50, 30] give [RK-BEN:50, RK-ANA:30].
        List<String> names = Screens.texts(root, R.id.username);
        List<String> totals = Screens.texts(root, R.id.total);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) {
            if (List.of(users).contains(names.get(i))) {
                rows.add(names.get(i) + ":" + totals.get(i));
            }
        }
        return rows;
    }
}
