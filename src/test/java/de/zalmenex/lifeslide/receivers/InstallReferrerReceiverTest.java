/*
 * Checks the receiver for the store's install-referrer broadcast. install() sends the broadcast
 * with a given referrer, lets the main looper handle it and reads back the referrer name stored in
 * the login preferences. A referrer with a ref parameter must be reduced to that name, and it must
 * appear in the sign-up form's referrer field so that the new user counts as the referrer's
 * friend. A plain value is stored as it is, and a query without ref stores nothing.
 */
package de.zalmenex.lifeslide.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.privinex.sdk.Await;

import de.zalmenex.lifeslide.Backend;
import de.zalmenex.lifeslide.R;
import de.zalmenex.lifeslide.activities.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerReceiverTest {
    /**
     * All broadcasts and preference reads go through the test's application context.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void settle() throws Exception {
        // Lets the backend finish any work a test started before the next test runs.
        Backend.settle();
    }

    /**
     * Returns the stored referrer, or null when the receiver stored none.
     */
    private String install(String referrer) {
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        shadowOf(Looper.getMainLooper()).idle();
        return app.getSharedPreferences("LifeSlideLoginPreferences", 0).getString("LOGIN_CREDENTIALS_REFERRED", null);
    }

    @Test
    public void theInstallsReferrerFillsTheSignUpFormAndTheNewUserCountsAsTheReferrersFriend() throws Exception {
        Backend.account("tilda");
        // The value is percent-encoded: utm_source=share&ref=tilda. Only the ref value, tilda, is
        // kept.
        assertEquals("tilda", install("utm_source%3Dshare%26ref%3Dtilda"));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.register).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The register form takes its referrer field from the stored value.
        assertEquals("tilda", ((EditText) login.findViewById(R.id.refer)).getText().toString());
        ((EditText) login.findViewById(R.id.username)).setText("tom");
        ((EditText) login.findViewById(R.id.password)).setText("pw");
        ((EditText) login.findViewById(R.id.rpassword)).setText("pw");
        ((EditText) login.findViewById(R.id.email)).setText("tom@mail.example");
        login.findViewById(R.id.signin).performClick();
        Await.until(() -> login.findViewById(R.id.rpassword) == null);
        // The referrer's daily stats count one friend once tom's sign-up has finished.
        assertEquals(1, new org.json.JSONObject(Backend.get("tilda", "v0.5/my/daily/")).getInt("cfriends"));
    }

    @Test
    public void aPlainReferrerIsStoredWholeAndOneWithoutRefIsNot() {
        // An encoded query without ref stores nothing. A value without any query structure is
        // stored whole.
        assertNull(install("utm_source%3Dshare"));
        assertEquals("tilda", install("tilda"));
    }
}
