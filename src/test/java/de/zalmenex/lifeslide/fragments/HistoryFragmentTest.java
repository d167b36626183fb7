/*
 * Tests the history section of Main against the local backend. Accounts are created, referred and
 * credited, then Screens.main(3) opens the section and rows are read through their name and
 * description views. The swipe helper drags a row off to the right, which hides the entry and
 * shows an Undo bar. The tests check that undo brings the entry back and that the server deletion
 * goes out only when the bar times out or a newer swipe replaces it. They also check that leaving
 * for Ranking before the list arrives does no harm, and that a payout card reads the same after
 * opening and closing.
 */
package de.zalmenex.lifeslide.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.privinex.sdk.Await;

import de.zalmenex.lifeslide.Backend;
import de.zalmenex.lifeslide.R;
import de.zalmenex.lifeslide.Screens;
import de.zalmenex.lifeslide.activities.MainActivity;
import http.requests.ApiPostRequest;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {

    /** Drags the row holding the text to the right, as the user swipes it away. */
    private static void swipe(Activity activity, String text) {
        View row = Screens.text(activity.getWindow().getDecorView(), text);
        // Climbs from the text view to the first ancestor with the item id, so the text must lie
        // inside a row.
        while (row.getId() != R.id.item) {
            row = (View) row.getParent();
        }
        int[] at = new int[2];
        row.getLocationInWindow(at);
        // Vertical centre of the row in window coordinates, so the drag runs along its middle.
        float y = at[1] + row.getHeight() / 2f;
        float width = row.getRootView().getWidth();
        // A drag from a fifth to nine tenths of the width, covering 70% of it within 20 ms, after
        // which idling runs the swipe's posted work.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, width / 5, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, width * 0.9f, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, width * 0.9f, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> names(Activity activity) {
        return Screens.texts(activity.getWindow().getDecorView(), R.id.name);
    }

    @Test
    public void theHistoryListsTheEntriesAndASwipedOneGoesWhenItsUndoBarTimesOut() throws Exception {
        Backend.account("hs-ana");
        Backend.account("hs-bob", "hs-ana");
        Backend.credit("hs-ana", 7, "code");
        Backend.signIn("hs-ana", "secret");
        MainActivity main = Screens.main(3);
        View root = main.getWindow().getDecorView();
        // The income entry is titled with today's date in UTC followed by income.
        String income = LocalDate.now(ZoneOffset.UTC) + " income";

        // Income is listed before the referral.
        Await.until(() -> names(main).equals(List.of(income, "New referral")));
        // A second's idle lets the countdown tick so the description holds its time line.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String description = Screens.texts(root, R.id.description).get(0);
        // The two lines are joined by \r\n and the time reads hh:mm:ss.
        assertTrue(description, description.matches("Income: 7 lives in the last day\r\nNext update in \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("You have a new referral: hs-bob", Screens.texts(root, R.id.description).get(1));

        swipe(main, "New referral");
        assertEquals(List.of(income), names(main));
        Screens.tap(root, "Undo");
        assertEquals(List.of(income, "New referral"), names(main));
        // After undo, the referral, which the server lists as type 0, is still stored there.
        assertTrue(Backend.get("hs-ana", "v1.0.0/history/").contains("\"type\":0"));

        swipe(main, "New referral");
        // Three seconds outlast the Undo bar, so it closes and the deletion goes out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(Screens.text(root, "Undo") != null);
        Await.until(() -> !Backend.get("hs-ana", "v1.0.0/history/").contains("\"type\":0"));
    }

    /** History, then Ranking at once: the history's list arrives for a section that is gone, and the ranking shows. */
    @Test
    public void aHistoryLeftBeforeItsListArrivesLetsTheNextSectionShow() throws Exception {
        Backend.account("hr-ana");
        Backend.credit("hr-ana", 7, "code");
        Backend.signIn("hr-ana", "secret");
        MainActivity main;
        // Opening history and switching to Ranking happen while this thread holds the local server
        // class's monitor, so the history's list arrives only after its section is gone.
        synchronized (Class.forName("localserver.LifeSlideServer")) {
            main = Screens.main(3);
            Screens.openDrawer(main);
            Screens.tap(main.getWindow().getDecorView(), "Ranking");
        }
        Backend.settle();
        // The ranking shows the username in upper case.
        Await.until(() -> Screens.texts(main.getWindow().getDecorView(), R.id.username).contains("HR-ANA"));
    }

    /** The server hears of a swiped entry only once its bar is gone: not while it shows, at once when a newer bar replaces it. */
    @Test
    public void aSwipedEntryStaysOnTheServerWhileItsBarShowsAndGoesWhenANewerBarReplacesIt() throws Exception {
        Backend.account("ut-ana");
        Backend.account("ut-bob", "ut-ana");
        Backend.account("ut-cid", "ut-ana");
        Backend.signIn("ut-ana", "secret");
        MainActivity main = Screens.main(3);
        Await.until(() -> names(main).size() == 3);

        swipe(main, "You have a new referral: ut-cid");
        // Two seconds are still within the bar's time, since the bar closed within three in the
        // first test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Backend.settle(); // a request, were one sent, has arrived
        assertTrue(Backend.get("ut-ana", "v1.0.0/history/").contains("ut-cid"));
        // A newer swipe replaces the first bar, so the first entry's deletion is sent at once.
        swipe(main, "You have a new referral: ut-bob");
        Await.until(() -> !Backend.get("ut-ana", "v1.0.0/history/").contains("ut-cid"));
        assertTrue(Backend.get("ut-ana", "v1.0.0/history/").contains("ut-bob"));
        // Both swiped entries have left the list.
        assertEquals(1, names(main).size());
    }

    /** A payout card, opened and closed again, reads as it did. */
    @Test
    public void aPayoutCardOpenedAndClosedAgainReadsAsBefore() throws Exception {
        Backend.account("hp-ana");
        Backend.credit("hp-ana", 2000, "code");
        Backend.signIn("hp-ana", "secret");
        // The payout is created straight through the API and the server answers 201, so 2000 in
        // the request later shows on the card as 2.00$.
        assertEquals(201, Backend.call(new ApiPostRequest("/v0.5/payout/", "{\"email\":\"hp@mail.example\",\"amount\":2000,\"method\":\"PayPal\"}")).statusCode);
        View root = Screens.main(3).getWindow().getDecorView();
        Await.until(() -> Screens.text(root, "Sent 2.00$ to hp@mail.example") != null);
        // Tapping the card opens its longer text, and tapping that text closes it again.
        Screens.tap(root, "Sent 2.00$ to hp@mail.example");
        Screens.tap(root, "Amount sent: 2.00$ to your account hp@mail.example");
        assertTrue(Screens.text(root, "Sent 2.00$ to hp@mail.example") != null);
    }
}
