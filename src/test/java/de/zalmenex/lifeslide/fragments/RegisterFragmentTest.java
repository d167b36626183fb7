/*
 * Checks the sign-up form shown inside the login screen against the local server. Each test starts
 * the server, opens the login screen and switches it to the form. fill() types the four fields and
 * presses the button. The tests cover a good sign-up that the backend can later activate and sign
 * in, local checks that refuse a bad form before any request, the server's refusals for a taken
 * name or an unknown referrer, and a connection that closes unanswered.
 */
package de.zalmenex.lifeslide.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.privinex.sdk.Await;
import com.sun.net.httpserver.HttpExchange;

import de.zalmenex.lifeslide.Backend;
import de.zalmenex.lifeslide.R;
import de.zalmenex.lifeslide.activities.LoginActivity;
import de.zalmenex.lifeslide.activities.RequestPermissionsActivity;

import java.util.Map;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterFragmentTest {

    private LoginActivity activity;

    @Before
    public void openTheForm() throws Exception {
        // The server has to be running before the activity is built, since the form sends its
        // requests there.
        LocalServer.start();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The register button swaps the sign-in fields for the sign-up form. Idling the looper
        // lets that swap finish before the form fields are looked up.
        activity.findViewById(R.id.register).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fills the four fields and presses the button. Any other field, such as the referrer, keeps
     * the value it had.
     */
    private void fill(String username, String password, String retype, String email) {
        ((EditText) activity.findViewById(R.id.username)).setText(username);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        ((EditText) activity.findViewById(R.id.rpassword)).setText(retype);
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        activity.findViewById(R.id.signin).performClick();
    }

    @Test
    public void aGoodFormCreatesTheUserWhoCanThenSignIn() throws Exception {
        fill("paula", "pw1", "pw1", "paula@mail.example");

        // The retype field exists only on the sign-up form, so its disappearance means the screen
        // went back to sign-in.
        Await.until(() -> activity.findViewById(R.id.rpassword) == null);
        assertEquals("Account created. Check your e-mail to verify it.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.username).isShown());
        // The name is taken now, so a second POST with another e-mail gets 409.
        assertEquals(409, Backend.send("POST", Backend.API + "users/",
            "{\"username\":\"paula\",\"password\":\"x\",\"email\":\"other@mail.example\"}"));

        // A new account cannot sign in until it is active. Once it is, signing in leads to the
        // permissions screen.
        Backend.state("paula", "active");
        assertEquals(RequestPermissionsActivity.class.getName(), Backend.signIn("paula", "pw1").getComponent().getClassName());
    }

    /** The form is checked before any request: the toast tells the first fault and the button stays. */
    @Test
    public void aBadFormIsRefusedBeforeAnyRequest() throws Exception {
        // Each row holds user name, password, retype, e-mail and the expected toast. Each row
        // breaks one rule, so its toast names that fault.
        String[][] cases = {{"", "a", "a", "q@mail.example", "Enter a user name."},
            {"quinn", "a", "b", "q@mail.example", "The passwords do not match."},
            {"quinn", "a", "a", "", "Enter your e-mail address."},
            {"quinn", "a", "a", "q@mail", "Invalid e-mail address."}};
        for (String[] c : cases) {
            fill(c[0], c[1], c[2], c[3]);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
            // The button keeps its "Sign up" label, which shows no request started.
            assertEquals("Sign up", ((android.widget.TextView) activity.findViewById(R.id.signin)).getText().toString());
        }
        // Creating quinn here returns 201, which proves none of the bad forms reached the server.
        assertEquals(201, Backend.send("POST", Backend.API + "users/",
            "{\"username\":\"quinn\",\"password\":\"x\",\"email\":\"q@mail.example\"}"));
    }

    @Test
    public void aTakenNameOrAnUnknownReferrerShowsTheServersAnswer() throws Exception {
        Backend.account("rosa");
        fill("rosa", "pw", "pw", "rosa2@mail.example");
        // The button is enabled again once the server's answer has come back, so the toast read
        // next is that answer.
        Await.until(() -> activity.findViewById(R.id.signin).isEnabled());
        assertEquals("The user name or e-mail address is already taken.", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.refer)).setText("nobody");
        fill("rosa2", "pw", "pw", "rosa2@mail.example");
        Await.until(() -> activity.findViewById(R.id.signin).isEnabled());
        assertEquals("The referrer was not found.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedConnectionShowsTheErrorAndLetsTheUserTryAgain() throws Exception {
        // the server closes the connection unanswered, as an unreachable network fails
        LocalServer.register("api.registration.example", "/users/", HttpExchange::close);
        try {
            // The handler closes every request to this path, so sign-up must end in the generic
            // error toast.
            fill("sara", "pw", "pw", "sara@mail.example");
            Await.until(() -> "An error occurred. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            ((Map<?, ?>) System.getProperties().get("localserver.handlers")).remove("api.registration.example/users/");
        }
        // After the failure the button is enabled and labeled "Sign up" again, so the user can
        // send the form once more.
        assertTrue(activity.findViewById(R.id.signin).isEnabled());
        assertEquals("Sign up", ((android.widget.TextView) activity.findViewById(R.id.signin)).getText().toString());
    }
}
