/*
 * Robolectric tests drive the sign-in screen through its launcher intent, an incoming user-name
 * extra, values stored in the "LifeSlideLoginPreferences" file, and full sign-ins against the test
 * backend. What is already stored decides the path. A stored id skips the form. A stored user and
 * password start a session check with no click. Otherwise the form stays open. Backend answers
 * arrive after the click or after creation, so those tests poll with Await.until, waiting for the
 * sign-in button to be enabled again or for the activity to finish, rather than idling the looper
 * once.
 */
package de.zalmenex.lifeslide.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.privinex.sdk.Await;

import de.zalmenex.lifeslide.Backend;
import de.zalmenex.lifeslide.R;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void launcherOpensTheSignInForm() {
        Application app = RuntimeEnvironment.getApplication();
        // The package manager resolves the launcher intent from the manifest, so this checks that
        // LoginActivity is the app's entry point.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launcher.getComponent().getClassName());

        // setup() runs create, start and resume. Idling the main looper afterwards runs work
        // posted during them before the test checks that the form did not close itself.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(R.id.username).isShown());
        assertTrue(activity.findViewById(R.id.password).isShown());
        assertEquals("Log in", ((Button) activity.findViewById(R.id.signin)).getText().toString());
    }

    @Test
    public void aUsernameExtraFillsTheForm() {
        // The extra is percent-encoded, so the form must decode it: "%40" becomes "@". With the
        // name filled in, focus moves on to the password field.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("username", "ana%40mail.example");

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("ana@mail.example", ((EditText) activity.findViewById(R.id.username)).getText().toString());
        assertTrue(activity.findViewById(R.id.password).hasFocus());
    }

    @Test
    public void aStoredLoginGoesOnToThePermissionsAndCloses() {
        Application app = RuntimeEnvironment.getApplication();
        // Only an id, "7", is stored (mode 0, private). Its presence alone is enough for the
        // screen to start RequestPermissionsActivity and finish.
        app.getSharedPreferences("LifeSlideLoginPreferences", 0).edit().putString("LOGIN_CREDENTIALS_ID", "7").commit();

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(RequestPermissionsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /**
     * Reads the same preference file the activity commits to, so every assertion sees the
     * activity's writes.
     */
    private static SharedPreferences login() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("LifeSlideLoginPreferences", 0);
    }

    @Test
    public void signingInWithARegisteredUserStoresTheLoginAndGoesOn() throws Exception {
        Backend.account("lena");

        // Backend.signIn returns the intent the sign-in starts next. The test checks its target
        // and the three stored values: name, the e-mail the backend keeps for the account, and the
        // id.
        Intent next = Backend.signIn("lena", "secret");

        assertEquals(RequestPermissionsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("lena", login().getString("LOGIN_CREDENTIALS_USER", null));
        assertEquals("lena@mail.example", login().getString("LOGIN_CREDENTIALS_EMAIL", null));
        // The default "" makes a missing id fail the digits-only match instead of throwing on
        // null.
        assertTrue(login().getString("LOGIN_CREDENTIALS_ID", "").matches("\\d+"));
    }

    @Test
    public void aWrongPasswordOrAnEmptyFieldIsRefusedAndNothingIsStored() throws Exception {
        Backend.account("mira");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.username)).setText("mira");
        // The first click has a name but no password, so it is refused with the prompt toast.
        // Idling the looper lets that toast be shown.
        activity.findViewById(R.id.signin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Enter your user name and password.", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.password)).setText("guess");
        activity.findViewById(R.id.signin).performClick();

        // The wrong password has to reach the backend. The button being enabled again marks the
        // moment its answer was handled.
        Await.until(() -> activity.findViewById(R.id.signin).isEnabled());
        assertEquals("Incorrect user name or password.", ShadowToast.getTextOfLatestToast());
        assertNull(login().getString("LOGIN_CREDENTIALS_USER", null));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aStoredPasswordChecksTheSessionAndGoesStraightOn() throws Exception {
        LocalServer.start();
        Backend.account("nils");
        // A user and password are stored but no id. Creating the activity alone checks the
        // session, and the e-mail stored afterwards shows that the check refreshed the login.
        login().edit().putString("LOGIN_CREDENTIALS_USER", "nils").putString("LOGIN_CREDENTIALS_PWD", "secret").commit();

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        Await.until(activity::isFinishing);
        assertEquals(RequestPermissionsActivity.class.getName(),
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertEquals("nils@mail.example", login().getString("LOGIN_CREDENTIALS_EMAIL", null));
    }

    /** A sign-in keeps the session, not the password; the next start checks that session and goes on once the account is active. */
    @Test
    public void aSignInKeepsTheSessionNotThePasswordAndTheNextStartGoesOnWithIt() throws Exception {
        Backend.account("pim");
        // The first sign-in runs while the account is unverified, so it does not go on. After the
        // state becomes active, a fresh start's session check passes.
        Backend.state("pim", "unverified");
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) first.findViewById(R.id.username)).setText("pim");
        ((EditText) first.findViewById(R.id.password)).setText("secret");
        first.findViewById(R.id.signin).performClick();
        Await.until(() -> first.findViewById(R.id.signin).isEnabled());
        // The password is not written even though a full sign-in ran.
        assertNull(login().getString("LOGIN_CREDENTIALS_PWD", null));

        Backend.state("pim", "active");
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Await.until(next::isFinishing);
        assertEquals("pim@mail.example", login().getString("LOGIN_CREDENTIALS_EMAIL", null));
    }

    /** The session check tells an inactive, an unverified and a banned account apart, and signs none of them in. */
    @Test
    public void theSessionCheckRefusesAccountsThatAreNotActive() throws Exception {
        // Each row pairs a backend account state with the toast that state must produce.
        String[][] cases = {{"inactive", "Your account is not active."}, {"unverified", "Please confirm your e-mail address first."},
            {"banned", "Your account has been banned."}};
        for (String[] c : cases) {
            // A refused account's login stays stored and the next start signs it in again: each case starts without it.
            login().edit().clear().commit();
            // The state is part of the name, so each case gets its own account.
            Backend.account("olaf_" + c[0]);
            Backend.state("olaf_" + c[0], c[0]);
            LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ((EditText) activity.findViewById(R.id.username)).setText("olaf_" + c[0]);
            ((EditText) activity.findViewById(R.id.password)).setText("secret");
            activity.findViewById(R.id.signin).performClick();

            Await.until(() -> activity.findViewById(R.id.signin).isEnabled());
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            // No id is stored and the screen stays open, so a refused account is never signed in.
            assertNull(login().getString("LOGIN_CREDENTIALS_ID", null));
            assertFalse(activity.isFinishing());
        }
    }
}
