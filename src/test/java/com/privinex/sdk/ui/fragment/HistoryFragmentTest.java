/*
 * Drives the offer-history screen end to end against a local server. Each test seeds the server
 * with a completed survey or with clicked leads, then opens OffersActivity for one adwall and
 * user, taps the history tab and waits for the list adapter. Rows are read through that adapter.
 * An open row's support button leads either to a waiting dialog or to a ticket form, which the
 * helpers fill and send. The tests then read back what the server stored, and each one uses its
 * own adwall and user ids so the ticket lists it reads stay apart from those of other tests.
 */
package com.privinex.sdk.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.privinex.sdk.Await;
import com.privinex.sdk.R;
import com.privinex.sdk.R2;
import com.privinex.sdk.ui.OffersActivity;
import com.privinex.sdk.ui.OpenOfferView;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {
    /**
     * Milliseconds in one hour; lead ages are built from it, so 30 * HOUR is 108,000,000 ms.
     */
    private static final long HOUR = 3_600_000;
    private OffersActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        // Runs before every test; the lead, survey and ticket calls below go to this local server,
        // so it must be up first.
        LocalServer.start();
    }

    /** An offer the user clicked that long ago, not credited yet. */
    private static void lead(String user, String offer, String clickId, long age) throws Exception {
        // The click time sent is now minus age, in epoch milliseconds, so an age of 30 * HOUR
        // makes the server see a click 30 hours old. The ids are joined into the URL unencoded, so
        // they must stay URL-safe like the ones used here.
        Await.call("POST", Await.BASE + "leads/" + offer + "?subid=" + user + "&click_id=" + clickId
            + "&clicked_at=" + (System.currentTimeMillis() - age));
    }

    /**
     * Builds the activity for publisher pub1 and clicks the history tab. The adapter is set only
     * once the history has loaded, so the method polls until it is non-null; reading it right
     * after the click could give null. It stores the activity and the list in fields that the
     * other helpers and the tests read, so call it before any of them.
     */
    private ListAdapter openHistory(String adwallId, String user) throws Exception {
        activity = Robolectric.buildActivity(OffersActivity.class,
            OffersActivity.newIntent(RuntimeEnvironment.getApplication(), "pub1", adwallId, user)).setup().get();
        activity.findViewById(R.id.adscend_offers_history).performClick();
        list = activity.findViewById(R2.id.fragment_offer_history_list);
        Await.until(() -> list.getAdapter() != null);
        return list.getAdapter();
    }

    /**
     * Throws ClassCastException if the id is not a TextView and NullPointerException if parent has
     * no view with that id.
     */
    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * A layout with fewer than two children has no error view under its field, giving null;
     * otherwise its second child is read as the error text.
     */
    private String error(int layoutId) {
        ViewGroup layout = activity.findViewById(layoutId);
        return layout.getChildCount() < 2 ? null : ((TextView) layout.getChildAt(1)).getText().toString();
    }

    /**
     * Draining the main looper lets the validation errors show before the caller checks them; the
     * server's reply can still come later, which is why the tests then wait for a dialog.
     */
    private void send() {
        activity.findViewById(R2.id.support_send_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Parses the tickets the server stored for pub1 and this adwall as a JSON array.
     */
    private static JsonArray tickets(String adwallId) throws Exception {
        return JsonParser.parseString(Await.call("GET", Await.BASE + "publishers/pub1/adwalls/" + adwallId + "/tickets")).getAsJsonArray();
    }

    @Test
    public void historyListsCompletedAndOpenOffersAndSendsAMissingCreditsTicket() throws Exception {
        // Taking survey s1 gives the user a completed row, and the 30-hour-old lead gives an open
        // one: two rows, completed first and open second.
        Await.call("GET", Await.BASE + "surveys/s1/take?subid=user-history");
        lead("user-history", "o1", "c-old", 30 * HOUR);
        ListAdapter adapter = openHistory("wall-history", "user-history");
        assertEquals(2, adapter.getCount());
        View completed = adapter.getView(0, null, list);
        // Name and payout are joined with a space so that one assertion checks both.
        assertEquals("Shopping habits +25", text(completed, R.id.adscend_transaction_name) + " " + text(completed, R.id.adscend_transaction_payout));

        ((OpenOfferView) adapter.getView(1, null, list)).supportButton.performClick();
        // Opening support hides the history list and shows the form, prefilled from the open
        // offer.
        assertEquals(View.VISIBLE, activity.findViewById(R2.id.support_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R2.id.offer_history_container).getVisibility());
        assertEquals("Example Game", text(activity.getWindow().getDecorView(), R2.id.incomplete_offer_name));
        assertEquals("+120", text(activity.getWindow().getDecorView(), R2.id.incomplete_offer_transaction_payout));
        // Only the shape of the click date is checked, two-digit day and month, a four-digit year
        // and a time, because the value depends on when the test runs.
        assertTrue(text(activity.getWindow().getDecorView(), R2.id.open_offer_incomplete_transaction_date).matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));
        type(R2.id.support_name_input, "Ann");
        type(R2.id.support_email_input, "ann@example.com");
        type(R2.id.support_message_input, "No credits yet");
        send();
        // Sending is asynchronous, and the confirmation dialog appears only after the server has
        // answered.
        Await.until(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog sent = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Message sent", shadowOf(sent).getTitle().toString());
        // Confirming the dialog returns to the history list, which is checked after the looper has
        // run.
        sent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R2.id.offer_history_container).getVisibility());

        // The ticket holds the lead's click id and offer id, the offer title and the typed
        // message, under the missingcredits subject.
        JsonObject ticket = tickets("wall-history").get(0).getAsJsonObject();
        assertEquals("missingcredits c-old o1 Example Game No credits yet", ticket.get("subject").getAsString() + " "
            + ticket.get("click_id").getAsString() + " " + ticket.get("offer_id").getAsString() + " "
            + ticket.get("offer_title").getAsString() + " " + ticket.get("message").getAsString());
    }

    @Test
    public void offersClickedLessThan24HoursAgoGetAnExplanationInsteadOfTheForm() throws Exception {
        // One lead is a minute short of 24 hours and the other a minute past it, so the 24-hour
        // limit is tested on both sides.
        lead("user-recent", "o2", "c-23", 23 * HOUR + 59 * 60_000);
        lead("user-recent", "o2", "c-24", 24 * HOUR + 60_000);
        ListAdapter adapter = openHistory("wall-recent", "user-recent");
        ((OpenOfferView) adapter.getView(0, null, list)).supportButton.performClick();
        // The row at index 0 is expected to be the lead under 24 hours old: its support button
        // shows an explanation dialog, and the form stays hidden.
        AlertDialog wait = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Some offers take up to 24 hours to credit. Please check back later.", shadowOf(wait).getMessage().toString());
        assertEquals("Return to history", wait.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R2.id.support_container).getVisibility());

        ((OpenOfferView) adapter.getView(1, null, list)).supportButton.performClick();
        // The lead past 24 hours opens the form directly.
        assertEquals(View.VISIBLE, activity.findViewById(R2.id.support_container).getVisibility());
    }

    @Test
    public void ticketNeedsNameAndEmailAndAtMost200CharactersAndSendsAnEmptyMessageAsQuotes() throws Exception {
        // At 48 hours the lead is well past the 24-hour limit, so its button opens the form.
        lead("user-ticket", "o1", "c-ticket", 48 * HOUR);
        ((OpenOfferView) openHistory("wall-ticket", "user-ticket").getView(0, null, list)).supportButton.performClick();
        // The form is still empty here, and the name is checked first.
        send();
        assertEquals("Name is required", error(R2.id.fragment_support_name_layout));
        type(R2.id.support_name_input, "Ann");
        // "ann" has no @ part, so the e-mail check fails.
        type(R2.id.support_email_input, "ann");
        send();
        assertEquals("A valid e-mail is required", error(R2.id.fragment_support_email_layout));
        type(R2.id.support_email_input, "ann@example.com");
        // 201 characters is one past the 200 limit.
        type(R2.id.support_message_input, "x".repeat(201));
        send();
        assertEquals("Comments must not be longer than 200 characters", error(R2.id.fragment_support_message_layout));
        // None of the rejected sends reached the server.
        assertEquals(0, tickets("wall-ticket").size());

        // An empty message passes validation, and the server stores two single quotes in its
        // place.
        type(R2.id.support_message_input, "");
        send();
        Await.until(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("''", tickets("wall-ticket").get(0).getAsJsonObject().get("message").getAsString());
    }

    @Test
    public void aTicketReplyArrivingAfterTheUserLeftIsDropped() throws Exception {
        // Reuses the leave-before-reply helper from SupportFragmentTest, given this form's send
        // button.
        lead("user-left", "o1", "c-left", 48 * HOUR);
        ((OpenOfferView) openHistory("wall-left", "user-left").getView(0, null, list)).supportButton.performClick();
        type(R2.id.support_name_input, "Ann");
        type(R2.id.support_email_input, "ann@example.com");
        SupportFragmentTest.sendAndLeave(activity, R2.id.support_send_btn);
        // The ticket still reaches the server, but no dialog is shown for a reply that came after
        // the user left.
        assertEquals(1, tickets("wall-left").size());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
