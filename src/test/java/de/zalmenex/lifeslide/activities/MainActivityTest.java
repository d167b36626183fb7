package de.zalmenex.lifeslide.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import de.zalmenex.lifeslide.Backend;
import de.zalmenex.lifeslide.Screens;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void logOutClearsTheLoginTheDataAndTheCacheAndReturnsToSignIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Backend.account("sven");
        Backend.signIn("sven", "secret");
        app.getSharedPreferences("LifeSlideDataPreferences", 0).edit().putBoolean("DATA_DASHBOARD", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Screens.dismissShowcases(main);
        assertTrue(app.getDatabasePath("RESTfulAPICache").exists());
        // the main page's requests under way would store their replies again after the log-out
        Backend.settle();

        Screens.openDrawer(main);
        Screens.tap(main.getWindow().getDecorView(), "Log out");

        assertTrue(app.getSharedPreferences("LifeSlideLoginPreferences", 0).getAll().isEmpty());
        assertTrue(app.getSharedPreferences("LifeSlideDataPreferences", 0).getAll().isEmpty());
        assertFalse(app.getDatabasePath("RESTfulAPICache").exists());
        assertNotNull(Screens.started(LoginActivity.class));
        assertTrue(main.isFinishing());
    }
}
