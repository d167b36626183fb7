/*
 * Checks The Game section, where users bid lives on ranges of numbers in a timed round.
 * openTheGame() creates and signs in a user with a given number of lives, opens the section from
 * the drawer and waits for the round to load. bidDialog() opens the bid dialog from a tapped view
 * and fills its three fields, and confirm() presses its positive button. The tests follow the pot
 * and the last winner through bids until the lives run out. They also check that leaving the
 * section stops its timers, that a bid covering no number fails, and how the dialog corrects its
 * fields and quotes the cost.
 */
package de.zalmenex.lifeslide.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.privinex.sdk.Await;
import com.robinhood.ticker.TickerView;

import de.zalmenex.lifeslide.Backend;
import de.zalmenex.lifeslide.R;
import de.zalmenex.lifeslide.Screens;
import de.zalmenex.lifeslide.activities.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TheGameFragmentTest {

    /**
     * Set by openTheGame(), and every helper below reads its views from it.
     */
    private MainActivity main;

    /** The user, signed in with the lives, opens The Game from the drawer once its first-visit help is read. */
    private void openTheGame(String name, int lives) throws Exception {
        Backend.account(name);
        Backend.signIn(name, "secret");
        Backend.credit(name, lives, "test");
        main = Screens.main(2);
        Screens.dismissShowcases(main);
        Screens.openDrawer(main);
        ViewGroup content = main.findViewById(android.R.id.content);
        // The drawer's "The Game" entry is searched only in the content's last child, which is the
        // opened drawer here.
        Screens.tap(content.getChildAt(content.getChildCount() - 1), "The Game");
        // The winner line is empty until the round has loaded, so its first text marks the section
        // as ready.
        Await.until(() -> ((TextView) main.findViewById(R.id.winner)).getText().length() > 0);
    }

    /** Taps the view, fills the bid dialog that opens and returns it. */
    private AlertDialog bidDialog(int tapped, String from, String to, String each) {
        main.findViewById(tapped).performClick();
        // The dialog is shown only after the click is handled on the main looper, so the looper is
        // idled before the latest dialog is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.from)).setText(from);
        ((EditText) dialog.findViewById(R.id.to)).setText(to);
        ((EditText) dialog.findViewById(R.id.each)).setText(each);
        return dialog;
    }

    private static void confirm(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private String pot() {
        return ((TickerView) main.findViewById(R.id.total)).getText();
    }

    @Test
    public void theGameShowsTheRoundAndBidsOverRangesJoinItUntilTheLivesRunOut() throws Exception {
        openTheGame("gia", 13);
        TextView winner = (TextView) main.findViewById(R.id.winner);
        // The countdown is formatted as hours, minutes and seconds with two digits each.
        assertTrue(((TextView) main.findViewById(R.id.time)).getText().toString().matches("Time left: \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(main.findViewById(R.id.empty).isShown());
        // The pot may already hold lives, so later checks compare against this starting value.
        int before = Integer.parseInt(pot());

        // five numbers, which the dialog quotes at floor(5 x 2 x 1.1) = 11 lives
        confirm(bidDialog(R.id.empty, "4", "13", "2"));

        View valid = main.findViewById(R.id.valid);
        // The bid is placed once 13, the range's last number, shows in the valid bids.
        Await.until(() -> Screens.text(valid, "13") != null);
        assertEquals("(5) bids placed.", ShadowToast.getTextOfLatestToast());
        // The range 4 to 13 in steps of 2 is shown here as including 5, 7 and 13 but not 4.
        assertTrue(Screens.text(valid, "5") != null && Screens.text(valid, "7") != null && Screens.text(valid, "4") == null);
        // The pot grows by exactly the quoted 11 lives.
        assertEquals(String.valueOf(before + 11), pot());
        assertEquals("Last winner:\ngia with number #5", winner.getText().toString());
        assertFalse(main.findViewById(R.id.empty).isShown());

        // Gia has 13 - 11 = 2 lives left. One bid on 5 costs them, which brings the pot to before
        // + 13.
        confirm(bidDialog(R.id.circle, "5", "5", "1"));

        Await.until(() -> winner.getText().toString().endsWith("#7"));
        // The row whose count reads 2 is the one for number 5, bid once by each of the two bids.
        assertEquals("a number bid twice holds 2 bids", "5", ((TextView) ((View) Screens.text(valid, "2").getParent()).findViewById(R.id.number)).getText().toString());
        assertEquals(String.valueOf(before + 13), pot());

        confirm(bidDialog(R.id.circle, "1", "1", "1"));

        // No lives are left, so even the smallest bid is refused.
        Await.until(() -> "You do not have enough lives.".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The round's countdown ends with the section: another section from the drawer runs on. */
    @Test
    public void leavingTheGameForAnotherSectionRunsOn() throws Exception {
        // No lives are needed here: the test only leaves the section while its countdown runs.
        openTheGame("jon", 0);
        Screens.openDrawer(main);
        Screens.tap(main.getWindow().getDecorView(), "Ranking");
        Backend.settle();
        // Two seconds of main-looper time let any pending countdown tick fire. The section that
        // was opened must still be the ranking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("RankFragment", main.getSupportFragmentManager().findFragmentById(R.id.fragment_frame).getClass().getSimpleName());
    }

    /** The reload after a bid ends once the user has left for another section, which stays. */
    @Test
    public void leavingTheGameRightAfterABidRunsOn() throws Exception {
        openTheGame("kim", 2);
        confirm(bidDialog(R.id.circle, "9", "9", "1"));
        Screens.openDrawer(main);
        Screens.tap(main.getWindow().getDecorView(), "Ranking");
        // Three rounds of backend settling and one second of clock each give the reload after the
        // bid every chance to replace the ranking.
        for (int i = 0; i < 3; i++) {
            Backend.settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals("RankFragment", main.getSupportFragmentManager().findFragmentById(R.id.fragment_frame).getClass().getSimpleName());
    }

    @Test
    public void aBidOfNoNumberFails() throws Exception {
        openTheGame("hal", 50);

        // From 3 to 4 in steps of 5 takes in no number, so the server refuses the bid even though
        // the user has lives.
        confirm(bidDialog(R.id.circle, "3", "4", "5"));

        Await.until(() -> "Your bid could not be placed.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theBidDialogEstimatesTheCostAndKeepsItsFieldsInRange() throws Exception {
        openTheGame("ida", 0);
        // With empty fields the dialog fills in 1 for the first number and quotes 2 lives for that
        // one number.
        AlertDialog dialog = bidDialog(R.id.circle, "", "", "");
        EditText from = (EditText) dialog.findViewById(R.id.from);
        EditText to = (EditText) dialog.findViewById(R.id.to);
        EditText each = (EditText) dialog.findViewById(R.id.each);
        TextView hint = (TextView) dialog.findViewById(R.id.hint);
        assertEquals("This bid costs 2 lives", hint.getText().toString());
        assertEquals("an emptied first number is 1", "1", from.getText().toString());

        to.setText("10");
        each.setText("3");
        // The fields are checked and the cost quoted again when focus moves, so each change is
        // followed by a focus change.
        each.requestFocus();
        from.requestFocus();
        // To 10 with a step of 3 gives a quote of 6 lives.
        assertEquals("This bid costs 6 lives", hint.getText().toString());

        from.setText("8");
        to.setText("3");
        each.setText("1");
        to.requestFocus();
        each.requestFocus();
        // A first number above the last one is lowered to it: 8 becomes 3, leaving one number and
        // a 2-life quote.
        assertEquals("3", from.getText().toString());
        assertEquals("This bid costs 2 lives", hint.getText().toString());

        each.setText("0");
        from.requestFocus();
        // A step of 0 becomes 1, and a step of 250 is capped at 100.
        assertEquals("1", each.getText().toString());
        each.requestFocus();
        each.setText("250");
        from.requestFocus();
        assertEquals("100", each.getText().toString());
        // From 3 to 3 in steps of 100 gives a quote of 0 lives.
        assertEquals("This bid costs 0 lives", hint.getText().toString());
    }
}
