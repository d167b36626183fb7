/*
 * Tests the Instant payment page reached from Main. The opening helper creates and credits an
 * account, waits for the main page's terms dialog and taps the action. It then waits for the
 * server's three amounts and the balance shown in the ticker. The pay helper sets both spinners,
 * clears earlier dialogs, taps pay and returns the confirmation dialog, or null when none opens.
 * The tests check that a payout within the balance lowers it and is listed as pending, that one
 * beyond the balance is refused by a toast, and that an empty address is refused before any dialog
 * opens.
 */
package de.zalmenex.lifeslide.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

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
public class InstantPaymentFragmentTest {

    /**
     * Set by openInstantPayment, so that helper must run before the others read views through it.
     */
    private MainActivity main;

    /** The user, signed in with the lives, opens Instant payment from the main page; the server's amounts and balance show. */
    private void openInstantPayment(String name, int lives) throws Exception {
        Backend.account(name);
        Backend.signIn(name, "secret");
        Backend.credit(name, lives, "test");
        main = Screens.main(0);
        Screens.dismissShowcases(main);
        // The main page's loads end with its terms dialog; the user leaves it only then.
        Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        main.findViewById(R.id.action_instant_payment).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The ticker shows the balance as plain lives, so a credit of 7000 reads "7000".
        Await.until(() -> spinner(R.id.amount).getCount() == 3 && available().equals(String.valueOf(lives)));
    }

    private Spinner spinner(int id) {
        return (Spinner) main.findViewById(id);
    }

    private String available() {
        return ((TickerView) main.findViewById(R.id.available)).getText();
    }

    /** Picks the amount and the method, taps the pay button and returns the dialog it opened, or null. */
    private AlertDialog pay(int amount, int method) {
        spinner(R.id.amount).setSelection(amount);
        spinner(R.id.method).setSelection(method);
        // Selection listeners run on the looper, so it is idled before pay is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Clears earlier dialogs, such as the terms dialog, so a missing confirmation returns
        // null.
        ShadowAlertDialog.reset();
        main.findViewById(R.id.pay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void aPayoutWithinTheBalanceIsSentAndListedAndOneBeyondItIsRefused() throws Exception {
        openInstantPayment("uma", 7000);
        // Amount 1 is 5000 lives, shown as $5.00, which is 1000 lives to the dollar.
        assertEquals("5000 ($5.00)", spinner(R.id.amount).getItemAtPosition(1));
        assertEquals("Payza", spinner(R.id.method).getItemAtPosition(1));
        View history = main.findViewById(R.id.recycler_view);
        assertNull(Screens.text(history, "Pending"));

        pay(1, 0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The payout takes 7000 − 5000 = 2000 and lists a pending row.
        Await.until(() -> available().equals("2000") && Screens.text(history, "Pending") != null);
        assertEquals("Payout requested.", ShadowToast.getTextOfLatestToast());
        assertNotNull(Screens.text(history, "5000"));
        assertNotNull(Screens.text(history, "uma@mail.example"));

        // A second 5000 exceeds the 2000 left, so the server refuses it and the balance stays the
        // same.
        pay(1, 0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Await.until(() -> "You do not have enough lives.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2000", available());
    }

    @Test
    public void thePayButtonAsksForAnAddressThenConfirmsTheAmountAndTheMethod() throws Exception {
        openInstantPayment("vic", 0);
        EditText email = (EditText) main.findViewById(R.id.email);
        assertEquals("vic@mail.example", email.getText().toString());
        // The address is prefilled from the account and is emptied here to test the check.
        email.setText("");

        assertNull(pay(0, 1));
        assertEquals("Enter your account e-mail.", ShadowToast.getTextOfLatestToast());

        email.setText("vic@pay.example");
        AlertDialog dialog = pay(2, 1);
        // Amount 2 asks for $10.0, and amount 0 asks for $2.0 below, which matches the 1000 lives
        // to the dollar.
        assertEquals("Do you want to send $10.0 to the Payza account vic@pay.example?\n\nPayouts may take a few days to arrive.",
            shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(shadowOf(pay(0, 0)).getMessage().toString().startsWith("Do you want to send $2.0 to the PayPal account vic@pay.example?"));
    }
}
