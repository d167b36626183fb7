/*
 * Tests of the referrer screen. It shows the current referrer, or "No referrer yet", in the
 * R.id.username views, lets a user without a referrer add one, and offers leaving only to some
 * stored ids. The helpers read the shown names, type a name and wait for the reply, and write the
 * id the screen checks, which must be stored after sign-in.
 */
package de.zalmenex.lifeslide.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.privinex.sdk.Await;

import de.zalmenex.lifeslide.Backend;
import de.zalmenex.lifeslide.R;
import de.zalmenex.lifeslide.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ManageReferralActivityTest {

    private static String shown(ManageReferralActivity activity) {
        // The texts come back as a list, so one shown name prints as "[name]", the form the waits
        // compare against.
        return Screens.texts(activity.getWindow().getDecorView(), R.id.username).toString();
    }

    /** Types the name and taps the button; waits for the toast that answers, or for the referrer shown. */
    private static void add(ManageReferralActivity activity, String name, String answer) throws Exception {
        // Resetting stops an equal toast from the previous call from satisfying this wait.
        ShadowToast.reset();
        ((EditText) activity.findViewById(R.id.name)).setText(name);
        Screens.tap(activity.getWindow().getDecorView(), "Add");
        // A refusal answers with a toast, and success shows the referrer's name, so either one
        // ends the wait.
        Await.until(() -> answer.equals(ShadowToast.getTextOfLatestToast()) || shown(activity).equals("[" + answer + "]"));
    }

    /** The code lets only the users with the stored ids 100 and 166 leave their referrer. */
    private static void storeId(String id) {
        RuntimeEnvironment.getApplication().getSharedPreferences("LifeSlideLoginPreferences", 0).edit().putString("LOGIN_CREDENTIALS_ID", id).commit();
    }

    @Test
    public void withoutAReferrerTheUserAddsAnotherWhoThenShowsAndMayBeLeftWhereTheCodeAllows() throws Exception {
        String user = "mr-me";
        Backend.account(user);
        // mr-kid is created with mr-me as his referrer, so mr-me may not choose him in return.
        Backend.account("mr-kid", user);
        Backend.account("mr-ref");
        Backend.signIn(user, "secret");
        // Stored id 100 is one of the two that may leave a referrer.
        storeId("100");
        ManageReferralActivity activity = Robolectric.buildActivity(ManageReferralActivity.class).setup().get();
        Await.until(() -> shown(activity).equals("[No referrer yet]"));

        add(activity, "mr-nobody", "User not found.");
        add(activity, user, "You cannot be your own referrer.");
        add(activity, "mr-kid", "Your referral cannot be your referrer.");
        add(activity, "mr-ref", "mr-ref");
        // Once a referrer is set, the search field is hidden. Leaving shows it again.
        assertFalse(activity.findViewById(R.id.search).isShown());

        Screens.tap(activity.getWindow().getDecorView(), "Leave");
        Await.until(() -> shown(activity).equals("[No referrer yet]"));
        assertTrue(activity.findViewById(R.id.search).isShown());
    }

    @Test
    public void aReferrerSetAtSignUpShowsAndOtherUsersCannotLeave() throws Exception {
        Backend.account("mr-sue");
        Backend.account("mr-tom", "mr-sue");
        Backend.signIn("mr-tom", "secret");
        // Id 101 is not allowed to leave, so the button stays hidden.
        storeId("101");

        ManageReferralActivity activity = Robolectric.buildActivity(ManageReferralActivity.class).setup().get();

        Await.until(() -> shown(activity).equals("[mr-sue]"));
        assertFalse(activity.findViewById(R.id.button).isShown());
        assertFalse(activity.findViewById(R.id.search).isShown());
    }
}
