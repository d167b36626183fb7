/*
 * Exercises the general support form reached from the offers screen's support tab. open builds the
 * activity, switches to the form and picks a subject; the tests then type into fields, send, and
 * read back the validation errors and what the local server received. The subject picked in the
 * spinner decides which parts of the form are visible: index 1 adds the 24-hour question and the
 * offer fields, while index 2 is a plain message. Each main-looper idle lets click and selection
 * handlers run before the assertions. sendAndLeave is shared with HistoryFragmentTest to check
 * that a reply arriving after the user left shows nothing.
 */
package com.privinex.sdk.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.privinex.sdk.Await;
import com.privinex.sdk.R2;
import com.privinex.sdk.ui.OffersActivity;

import java.util.HashSet;
import java.util.Set;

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
public class SupportFragmentTest {
    private OffersActivity activity;

    @Before
    public void setUp() throws Exception {
        // Each test sends to this local server and reads its results back from it.
        LocalServer.start();
    }

    /**
     * The activity is always for pub1 and user-support; only the adwall differs between tests. The
     * looper is drained after the tab click so the form exists before the spinner is looked up. It
     * is drained again after setSelection so the selection handler's changes are applied before
     * the caller asserts.
     */
    private void open(String adwallId, int subject) {
        activity = Robolectric.buildActivity(OffersActivity.class,
            OffersActivity.newIntent(RuntimeEnvironment.getApplication(), "pub1", adwallId, "user-support")).setup().get();
        activity.findViewById(com.privinex.sdk.R.id.adscend_offers_support).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) activity.findViewById(R2.id.fragment_support_subject_spinner)).setSelection(subject);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** The error a TextInputLayout shows below its field, or null. */
    private String error(int layoutId) {
        ViewGroup layout = activity.findViewById(layoutId);
        // Until an error view is added the layout holds fewer than two children, so null;
        // otherwise the second child is the error text.
        return layout.getChildCount() < 2 ? null : ((TextView) layout.getChildAt(1)).getText().toString();
    }

    private void send() {
        // Idling right after the click shows validation errors at once; a server reply may arrive
        // later.
        activity.findViewById(R2.id.fragment_support_send_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends, goes back to the surveys before the reply, then lets the reply arrive. */
    static void sendAndLeave(Activity activity, int sendId) throws Exception {
        // Takes a snapshot of the live threads so that the ones the click starts can be told
        // apart.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        activity.findViewById(sendId).performClick();
        Set<Thread> sending = new HashSet<>(Thread.getAllStackTraces().keySet());
        // Removing the earlier threads from a copy taken after the click leaves only those created
        // by the send.
        sending.removeAll(before);
        // Switches to the surveys tab before the reply can arrive.
        activity.findViewById(com.privinex.sdk.R.id.adscend_offers_surveys).performClick();
        // Waits until every new thread with a default "Thread-" name has ended, which the helper
        // treats as the request being done; other new threads are ignored.
        Await.until(() -> sending.stream().noneMatch(t -> t.isAlive() && t.getName().startsWith("Thread-")));
        // Runs whatever the finished request posted to the main thread, so a dialog would appear
        // now if the reply were still handled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JsonArray received(String adwallId) throws Exception {
        // Reads the contact forms the server stored for pub1 and this adwall.
        return JsonParser.parseString(Await.call("GET", Await.BASE + "publishers/pub1/adwalls/" + adwallId + "/contact")).getAsJsonArray();
    }

    @Test
    public void supportFormRefusesABadEmailAndSendsAGoodOne() throws Exception {
        // Subject index 2 shows the message field straight away.
        open("wall-contact", 2);
        assertEquals(View.VISIBLE, visibility(R2.id.fragment_support_message_layout));
        type(R2.id.fragment_support_name_input, "Ann");
        // "ann@" lacks a domain, so the e-mail is refused and nothing is sent.
        type(R2.id.fragment_support_email_input, "ann@");
        type(R2.id.fragment_support_message_input, "Where is my reward?");
        send();
        assertEquals("A valid e-mail is required", error(R2.id.fragment_support_email_layout));
        assertEquals(0, received("wall-contact").size());

        type(R2.id.fragment_support_email_input, "ann@example.com");
        send();
        Await.until(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog sent = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Message sent", shadowOf(sent).getTitle().toString());
        // A successful send clears the form, as the emptied name field shows.
        assertEquals("", ((TextView) activity.findViewById(R2.id.fragment_support_name_input)).getText().toString());
        JsonObject form = received("wall-contact").get(0).getAsJsonObject();
        // The body is compared as one string, so the server's stored fields must come in this
        // order, with the subject index sent as the text "2".
        assertEquals("{\"name\":\"Ann\",\"email\":\"ann@example.com\",\"subject\":\"2\",\"message\":\"Where is my reward?\"}",
            form.toString());
    }

    @Test
    public void missingCreditsAskWhetherTheOfferIsOlderThan24Hours() {
        // Subject index 1 first asks whether 24 hours have passed and keeps the send button hidden
        // until that is answered.
        open("wall-24", 1);
        assertEquals(View.VISIBLE, visibility(R2.id.fragment_support_24hrs_root));
        assertEquals(View.GONE, visibility(R2.id.fragment_support_send_btn));
        // Answering no shows the unable-to-help text, and send and the offer fields stay hidden.
        activity.findViewById(R2.id.fragment_support_no_radiobtn).performClick();
        assertEquals(View.VISIBLE, visibility(R2.id.fragment_support_unable_text));
        assertEquals(View.GONE, visibility(R2.id.fragment_support_send_btn));
        assertEquals(View.GONE, visibility(R2.id.fragment_support_offername_layout));
        // Answering yes hides that text and reveals send, offer name, offer date and message.
        activity.findViewById(R2.id.fragment_support_yes_radiobtn).performClick();
        assertEquals(View.GONE, visibility(R2.id.fragment_support_unable_text));
        for (int id : new int[]{R2.id.fragment_support_send_btn, R2.id.fragment_support_offername_layout,
            R2.id.fragment_support_offer_date, R2.id.fragment_support_message_layout}) {
            assertEquals(View.VISIBLE, visibility(id));
        }
        // another subject starts again from nothing
        ((Spinner) activity.findViewById(R2.id.fragment_support_subject_spinner)).setSelection(0);
        // The selection change is handled through the looper, so the reset shows only after
        // idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, visibility(R2.id.fragment_support_24hrs_root));
        assertEquals(View.GONE, visibility(R2.id.fragment_support_offername_layout));
    }

    @Test
    public void supportFormChecksEachFieldInTurnAndSendsTheOfferAndItsDate() throws Exception {
        // Subject 1 with yes picked shows every field the form validates.
        open("wall-checks", 1);
        activity.findViewById(R2.id.fragment_support_yes_radiobtn).performClick();
        // Errors come one field at a time, in this order: name, e-mail, date, offer name, message.
        send();
        assertEquals("Name is required", error(R2.id.fragment_support_name_layout));
        type(R2.id.fragment_support_name_input, "Ann");
        send();
        // Once the name is filled its error is cleared, and the next field's error appears.
        assertNull(error(R2.id.fragment_support_name_layout));
        assertEquals("E-mail is required", error(R2.id.fragment_support_email_layout));
        type(R2.id.fragment_support_email_input, "ann@example.com");
        // Without a date the send stops at the date: the field keeps its tap-to-select prompt on
        // both tries.
        for (int i = 0; i < 2; i++) {
            send();
            assertEquals("Please tap here to select date", ((TextView) activity.findViewById(R2.id.fragment_support_offer_date)).getText().toString());
        }
        activity.findViewById(R2.id.fragment_support_offer_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument is zero-based, so 0 appears as 01; the field shows month, day and a
        // two-digit year.
        picker.updateDate(2024, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("01/15/24", ((TextView) activity.findViewById(R2.id.fragment_support_offer_date)).getText().toString());
        send();
        assertEquals("The offer name is required", error(R2.id.fragment_support_offername_layout));
        type(R2.id.fragment_support_offername_input, "Example Game");
        send();
        assertEquals("A message is required", error(R2.id.fragment_support_message_layout));
        assertEquals(0, received("wall-checks").size());

        type(R2.id.fragment_support_message_input, "No credits yet");
        send();
        // Waits until the latest dialog is no longer the date picker, which means the confirmation
        // has appeared.
        Await.until(() -> ShadowDialog.getLatestDialog() != picker);
        JsonObject form = received("wall-checks").get(0).getAsJsonObject();
        // The server gets the subject index, the typed offer title and the picked date as
        // year-month-day, though the field shows it as month/day/year.
        assertEquals("1 Example Game 2024-01-15", form.get("subject").getAsString() + " "
            + form.get("offer_title").getAsString() + " " + form.get("completed_at").getAsString());
    }

    @Test
    public void aReplyArrivingAfterTheUserLeftIsDropped() throws Exception {
        // The same leave-before-reply check as in HistoryFragmentTest, here for the plain message
        // subject.
        open("wall-left", 2);
        type(R2.id.fragment_support_name_input, "Ann");
        type(R2.id.fragment_support_email_input, "ann@example.com");
        type(R2.id.fragment_support_message_input, "Where is my reward?");
        sendAndLeave(activity, R2.id.fragment_support_send_btn);
        // The form still reaches the server, yet no dialog appears afterwards.
        assertEquals(1, received("wall-left").size());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
