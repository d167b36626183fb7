/*
 * Robolectric tests of the main screen after sign-in. They cover the first run (tutorial,
 * showcases, terms dialog), the drawer sections and toolbar shortcuts, the dashboard bell,
 * promotional codes, inviting, changing the theme, the tutorial slides and logging out. Each test
 * prepares accounts, credits and admin entries on the test backend and flags in the app's shared
 * preferences, then opens MainActivity through open(). signedIn() also marks the first run as
 * done, so later tests see neither tutorial nor terms. Results that depend on backend replies are
 * polled with Await.until, and Backend.settle is called before steps that requests still under way
 * would disturb.
 */
package de.zalmenex.lifeslide.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.privinex.sdk.Await;
import com.robinhood.ticker.TickerView;

import de.zalmenex.lifeslide.Backend;
import de.zalmenex.lifeslide.R;
import de.zalmenex.lifeslide.Screens;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the main screen as the app does after sign-in, and lets its first section open. */
    private static MainActivity open(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // idleFor advances the looper clock by one second, so delayed tasks run as well. A plain
        // idle() would run only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return main;
    }

    /** The first list the view holds. */
    private static ListView list(View view) {
        // Depth-first search in child order. The loop condition stops before descending into a
        // ListView or a non-group view; the cast to ViewGroup is reached only after instanceof has
        // passed. A list found deep inside the dialog's decor view is returned up through every
        // level of recursion.
        for (int i = 0; view instanceof ViewGroup && !(view instanceof ListView) && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        // Reached for leaves, for a ListView itself, and for groups with no list inside. The first
        // two return the view or null, and an empty group returns null.
        return view instanceof ListView ? (ListView) view : null;
    }

    private static String ticker(MainActivity main, int id) {
        return ((TickerView) main.findViewById(id)).getText();
    }

    @Test
    public void theMainPageShowsTheOverviewAndTheFirstRunOnce() throws Exception {
        Backend.account("tina");
        // ugo signs up with tina as his referrer, and 201 is the created status. tina's total of
        // 320 is her own 300 plus the 20 that the overview shows under referrals for ugo's 200.
        assertEquals(201, Backend.send("POST", Backend.API + "users/",
            "{\"username\":\"ugo\",\"password\":\"x\",\"email\":\"ugo@mail.example\",\"referred\":\"tina\"}"));
        Backend.credit("tina", 300, "test");
        Backend.credit("ugo", 200, "test");
        Backend.signIn("tina", "secret");

        MainActivity main = open(new Intent(app, MainActivity.class));
        // The first open starts the tutorial. The showcases must be dismissed before the terms
        // dialog shows.
        assertNotNull(Screens.started(MainIntroActivity.class));
        Screens.dismissShowcases(main);

        Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("320", ticker(main, R.id.total));
        assertEquals("20", ticker(main, R.id.refs));
        assertEquals("320", ticker(main, R.id.available));

        // the terms: all four checked and OK
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = list(terms.getWindow().getDecorView());
        // Each click toggles one of the four terms. All four must be checked before OK accepts.
        for (int i = 0; i < 4; i++) {
            shadowOf(items).performItemClick(i);
        }
        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());
        // The default true counts a missing key as not yet accepted, so only an explicit false
        // proves acceptance was stored.
        assertFalse(app.getSharedPreferences("LifeSlidePermissionsPreferences", 0).getBoolean("TERMS_FIRST_TIME", true));

        // the second run: no tutorial, no showcase, no terms
        ShadowAlertDialog.reset();
        MainActivity again = open(new Intent(app, MainActivity.class));
        // Waiting for the total shows that the second screen has loaded before the test asserts
        // that things are absent.
        Await.until(() -> "320".equals(ticker(again, R.id.total)));
        assertNull(Screens.started(MainIntroActivity.class));
        assertNull(Screens.text(again.getWindow().getDecorView(), "Got it"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** The terms close the app unless all four are checked and confirmed: Exit, or OK with one left out. */
    @Test
    public void refusingTheTermsClosesTheMainScreen() throws Exception {
        Backend.account("dora");
        Backend.signIn("dora", "secret");
        // Round one checks all four terms and then presses Exit. Round two checks three and
        // presses OK. Both must close the screen and leave TERMS_FIRST_TIME unset, which is also
        // why the second round sees the terms again.
        for (int checked : new int[]{4, 3}) {
            ShadowAlertDialog.reset();
            MainActivity main = open(new Intent(app, MainActivity.class));
            Screens.dismissShowcases(main);
            Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
            for (int i = 0; i < checked; i++) {
                shadowOf(list(terms.getWindow().getDecorView())).performItemClick(i);
            }
            terms.getButton(checked == 4 ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(main.isFinishing());
            assertTrue(app.getSharedPreferences("LifeSlidePermissionsPreferences", 0).getBoolean("TERMS_FIRST_TIME", true));
        }
    }

    /** A signed-in user who has been through the first run: no tutorial, no terms dialog. */
    private MainActivity signedIn(String name, int section) throws Exception {
        Backend.account(name);
        Backend.signIn(name, "secret");
        // Setting both flags to false skips the tutorial and the terms dialog for this open.
        app.getSharedPreferences("LifeSlidePermissionsPreferences", 0).edit()
            .putBoolean("TERMS_TUTORIAL", false).putBoolean("TERMS_FIRST_TIME", false).commit();
        // The "open" extra chooses the section index the screen starts on.
        MainActivity main = open(new Intent(app, MainActivity.class).putExtra("open", section));
        Screens.dismissShowcases(main);
        return main;
    }

    private static String title(MainActivity main) {
        // String.valueOf turns a null title into "null" instead of throwing.
        return String.valueOf(((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
    }

    private static String section(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_frame).getClass().getSimpleName();
    }

    @Test
    public void theDrawerShowsTheUserAndTheDayAndOpensEachSection() throws Exception {
        MainActivity main = signedIn("wanda", 0);
        assertEquals("wanda", ((TextView) main.findViewById(R.id.username)).getText().toString());
        assertEquals("wanda@mail.example", ((TextView) main.findViewById(R.id.email)).getText().toString());
        // The avatar drawable is drawn onto a 64 by 64 bitmap. The shadow canvas records the text
        // drawn, and the first event must be "W", the initial of wanda.
        Canvas avatar = new Canvas(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        ((ImageView) main.findViewById(R.id.logo)).getDrawable().setBounds(0, 0, 64, 64);
        ((ImageView) main.findViewById(R.id.logo)).getDrawable().draw(avatar);
        assertEquals("W", shadowOf(avatar).getDrawnTextEvent(0).text);
        // The unlock description and the seek bar share the limit of 10.
        Await.until(() -> ((TextView) main.findViewById(R.id.description)).getText().toString().contains("0/10"));
        assertEquals(10, ((SeekBar) main.findViewById(R.id.unlocks)).getMax());

        // the ranking names its own mode in the title
        String[][] items = {{"Ranking", "RankFragment", "Addiction level"}, {"The Game", "TheGameFragment", "The Game"},
            {"History", "HistoryFragment", "History"}, {"Main page", "MainPageFragment", "Main page"}};
        // Each row gives the drawer entry, the fragment it must show and the toolbar title. Only
        // Ranking's title differs from its entry. A section just opened may raise its own
        // showcases, so they are dismissed each time.
        for (String[] item : items) {
            Screens.openDrawer(main);
            Screens.tap(main.getWindow().getDecorView(), item[0]);
            Backend.settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Screens.dismissShowcases(main);
            assertEquals(item[1], section(main));
            assertEquals(item[2], title(main));
        }
        Screens.openDrawer(main);
        Screens.tap(main.getWindow().getDecorView(), "My ads");
        assertEquals("ManageAdsFragment", section(main));
    }

    @Test
    public void theShortcutsOpenPaymentThirdPartyAndReferrals() throws Exception {
        signedIn("xaver", 0);
        int[][] shortcuts = {{R.id.action_instant_payment, R.string.main_activity_menu_item_instant_payment},
            {R.id.action_third_party, R.string.main_activity_menu_item_third_party},
            {R.id.action_referral, R.string.main_activity_menu_item_my_referrals}};
        String[] sections = {"InstantPaymentFragment", "ThirdPartyFragment", "ReferralsFragment"};
        // Only the referrals title carries a suffix, " #0" for this account with no referrals.
        String[] counts = {"", "", " #0"};
        for (int i = 0; i < 3; i++) {
            // A fresh main screen for each shortcut makes every click start from the same section.
            MainActivity main = open(new Intent(app, MainActivity.class));
            main.findViewById(shortcuts[i][0]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Backend.settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(sections[i], section(main));
            assertEquals(main.getString(shortcuts[i][1]) + counts[i], title(main));
        }
    }

    @Test
    public void aLaterVersionSetByTheOperatorShowsTheNewVersionNotice() throws Exception {
        // The operator version is raised on the backend, and the finally block sets it back to 1
        // even if the wait fails.
        assertEquals(200, Backend.send("PUT", Backend.API + "admin/version/", "{\"version\":2}"));
        try {
            signedIn("vera", 0);
            Await.until(() -> ShadowToast.showedToast(app.getString(R.string.main_page_fragment_new_version)));
        } finally {
            Backend.send("PUT", Backend.API + "admin/version/", "{\"version\":1}");
        }
    }

    @Test
    public void theUsersRootVerdictIsStoredAsRootDetected() throws Exception {
        Backend.account("rudi");
        // The root verdict is set before sign-in. The default false means the wait passes only
        // once the app writes true.
        assertEquals(200, Backend.send("PUT", Backend.API + "admin/users/rudi/root/", "{\"root\":true}"));
        Backend.signIn("rudi", "secret");
        Screens.dismissShowcases(open(new Intent(app, MainActivity.class)));
        Await.until(() -> app.getSharedPreferences("LifeSlideRootPreferences", 0).getBoolean("ROOT_DETECTED", false));
    }

    private static int bell(MainActivity main) {
        // Reads the options menu's dashboard icon through two shadows and returns the drawable
        // resource it was created from, so the bell state compares as a resource id.
        return shadowOf(shadowOf(main).getOptionsMenu().findItem(R.id.action_dashboard).getIcon()).getCreatedFromResId();
    }

    @Test
    public void presenceLightsTheBellAndTheDashboardListsAndReadsTheNotices() throws Exception {
        // A dashboard notice addressed to yusuf makes his presence check report something unread.
        Backend.admin("dashboard/", "{\"title\":\"New prizes\",\"sdescription\":\"This week\",\"description\":\"More lives\","
            + "\"update\":false,\"username\":\"yusuf\"}");
        MainActivity main = signedIn("yusuf", 0);
        Await.until(() -> bell(main) == R.drawable.ic_bell_noticed);
        assertTrue(app.getSharedPreferences("LifeSlideDataPreferences", 0).getBoolean("DATA_DASHBOARD", false));

        shadowOf(main).clickMenuItem(R.id.action_dashboard);
        // The menu click starts the dashboard for a result. Robolectric does not launch it, so the
        // test builds it from that intent.
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, open).setup().get();
        // Opening the dashboard marks the notices read. The default true means the wait ends only
        // on an explicit false.
        Await.until(() -> !app.getSharedPreferences("LifeSlideDataPreferences", 0).getBoolean("DATA_DASHBOARD", true));
        assertNotNull(Screens.text(dashboard.getWindow().getDecorView(), "New prizes"));
        assertEquals(Activity.RESULT_OK, shadowOf(dashboard).getResultCode());
        // Handing the OK result back to the main screen turns the bell off again.
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.ic_bell, bell(main));

        // read: the next presence answers 418, which puts out a bell left on
        app.getSharedPreferences("LifeSlideDataPreferences", 0).edit().putBoolean("DATA_DASHBOARD", true).commit();
        MainActivity again = open(new Intent(app, MainActivity.class));
        // The forced true flag is cleared by the next open's presence reply, and the bell then
        // stays plain.
        Await.until(() -> !app.getSharedPreferences("LifeSlideDataPreferences", 0).getBoolean("DATA_DASHBOARD", true));
        assertEquals(R.drawable.ic_bell, bell(again));
    }

    @Test
    public void theDashboardShowsItsEmptyTextAndItsMailActionWritesToSupport() throws Exception {
        Backend.account("zora");
        Backend.signIn("zora", "secret");
        // zora has no notices, so the dashboard shows its empty view.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        Await.until(() -> dashboard.findViewById(R.id.empty).isShown());

        shadowOf(dashboard).clickMenuItem(R.id.action_send_mail);
        // The mail action starts a chooser. The mail intent itself sits in its EXTRA_INTENT, with
        // the user name in the subject's parentheses.
        Intent mail = shadowOf(dashboard).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@app-support.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("LifeSlide support(zora)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /**
     * Uses the drawer entry, types into the dialog's input and confirms. It does not wait; each
     * caller polls for the toast it expects.
     */
    private void redeem(MainActivity main, String code) {
        Screens.openDrawer(main);
        Screens.tap(main.getWindow().getDecorView(), "Promotional code");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.input)).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aPromoCodeIsCreditedOnceAndOtherCodesAreRefused() throws Exception {
        Backend.admin("promotional/", "{\"key\":\"SPRING\",\"amount\":50}");
        // SPRING is open to everyone. VIP is limited to another user, so it is refused for anouk.
        Backend.admin("promotional/", "{\"key\":\"VIP\",\"amount\":500,\"users\":[\"someone\"]}");
        // Starting on section 3 shows that a successful redeem switches to the main page.
        MainActivity main = signedIn("anouk", 3);

        redeem(main, "SPRING");
        Await.until(() -> "Promotional code redeemed.".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Screens.dismissShowcases(main);
        assertEquals("MainPageFragment", section(main));
        // A fresh account's available balance equals the code's amount, 50.
        Await.until(() -> "50".equals(ticker(main, R.id.available)));

        // Three refusal cases: reusing a code, a code limited to other users, and an unknown key.
        // None of them changes the balance.
        String[][] refused = {{"SPRING", "You have already used this promotional code."},
            {"VIP", "This promotional code cannot be used with your account."}, {"NOPE", "Invalid promotional code."}};
        for (String[] code : refused) {
            redeem(main, code[0]);
            Await.until(() -> code[1].equals(ShadowToast.getTextOfLatestToast()));
        }
        assertEquals("50", ticker(main, R.id.available));
    }

    @Test
    public void inviteSharesTheLinkWithTheEncodedUserName() throws Exception {
        // The "&" in the name must reach the shared link percent-encoded as "%26", or it would
        // split the link's query.
        MainActivity main = signedIn("jo&jo", 3);
        Screens.openDrawer(main);
        Screens.tap(main.getWindow().getDecorView(), "Invite friends");

        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(" https://app.example/r/jo%26jo"));
    }

    @Test
    public void aNewThemeInSettingsRestartsTheMainScreenInIt() throws Exception {
        MainActivity main = signedIn("bruno", 3);
        Screens.openDrawer(main);
        Screens.tap(main.getWindow().getDecorView(), "Settings");
        // Settings is started for a result. The test builds it from that intent and returns its
        // result code by hand.
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Screens.tap(settings.getWindow().getDecorView(), "Theme");
        // Picking the second entry (index 1) in the theme list stores "2" under theme_colors.
        shadowOf(list(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView())).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(app).getString("theme_colors", null));
        settings.finish();
        // The result from settings makes the main screen finish and start itself again.
        shadowOf(main).receiveResult(open, shadowOf(settings).getResultCode(), null);

        assertTrue(main.isFinishing());
        // The restarted screen is built from the intent the old one started. Its theme must
        // resolve colorPrimary to grey_800.
        MainActivity restarted = open(Screens.started(MainActivity.class));
        TypedValue primary = new TypedValue();
        restarted.getTheme().resolveAttribute(android.R.attr.colorPrimary, primary, true);
        assertEquals(app.getColor(R.color.grey_800), primary.data);
    }

    @Test
    public void theTutorialShowsItsSlidesAndClosesOnDone() throws Exception {
        MainActivity main = signedIn("carla", 3);
        Screens.openDrawer(main);
        Screens.tap(main.getWindow().getDecorView(), "Tutorial");

        MainIntroActivity intro = Robolectric.buildActivity(MainIntroActivity.class, Screens.started(MainIntroActivity.class)).setup().get();
        View screen = intro.getWindow().getDecorView();
        assertNotNull(Screens.text(screen, intro.getString(R.string.tutorial_title_1)));
        // Eight taps on Next move from slide 1 to slide 9. Done then closes the tutorial.
        for (int slide = 1; slide < 9; slide++) {
            Screens.tap(screen, "Next");
        }
        assertNotNull(Screens.text(screen, intro.getString(R.string.tutorial_title_9)));
        Screens.tap(screen, "Done");
        assertTrue(intro.isFinishing());
    }

    @Test
    public void logOutClearsTheLoginTheDataAndTheCacheAndReturnsToSignIn() throws Exception {
        MainActivity main = signedIn("sven", 0);
        // Setting a data flag first means an empty file afterwards proves log-out cleared it.
        app.getSharedPreferences("LifeSlideDataPreferences", 0).edit().putBoolean("DATA_DASHBOARD", true).commit();
        // The main page's requests create this cache database, so its absence after log-out proves
        // it was deleted.
        assertTrue(app.getDatabasePath("RESTfulAPICache").exists());
        // the main page's requests under way would store their replies again after the log-out
        Backend.settle();

        Screens.openDrawer(main);
        Screens.tap(main.getWindow().getDecorView(), "Log out");

        // getAll() must be empty, meaning every key was removed, not just reset.
        assertTrue(app.getSharedPreferences("LifeSlideLoginPreferences", 0).getAll().isEmpty());
        assertTrue(app.getSharedPreferences("LifeSlideDataPreferences", 0).getAll().isEmpty());
        assertFalse(app.getDatabasePath("RESTfulAPICache").exists());
        assertNotNull(Screens.started(LoginActivity.class));
        assertTrue(main.isFinishing());
    }
}
