/*
 * Serves as the base activity that wraps a subclass's content in a side drawer, whose header shows
 * the logged-in user and daily progress and whose items carry numbered identifiers. A drawer click
 * passes the identifier to selectDrawerItem, which closes the drawer and, half a second later,
 * shows the progress bar and calls showSection. showSection either swaps in a new fragment (0 to
 * 8) or runs an action: promo-code dialog, share, settings, tutorial or logout (9 to 13).
 * onRefresh and onCancel hide and show the progress bar from any thread, and onActivityResult
 * routes results either to the settings request or to the current fragment.
 */
package de.zalmenex.lifeslide.activities.navigation;

import android.content.Intent;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mikepenz.materialdrawer.DrawerBuilder;

import de.zalmenex.lifeslide.R;
import de.zalmenex.lifeslide.activities.LoginActivity;
import de.zalmenex.lifeslide.activities.MainIntroActivity;
import de.zalmenex.lifeslide.activities.SettingsActivity;
import de.zalmenex.lifeslide.activities.callbacks.ResultCallbacks;
import de.zalmenex.lifeslide.fragments.HistoryFragment;
import de.zalmenex.lifeslide.fragments.InstantPaymentFragment;
import de.zalmenex.lifeslide.fragments.MainPageFragment;
import de.zalmenex.lifeslide.fragments.ManageAdsFragment;
import de.zalmenex.lifeslide.fragments.ManageReferralFragment;
import de.zalmenex.lifeslide.fragments.RankFragment;
import de.zalmenex.lifeslide.fragments.ReferralsFragment;
import de.zalmenex.lifeslide.fragments.TheGameFragment;
import de.zalmenex.lifeslide.fragments.ThirdPartyFragment;
import de.zalmenex.lifeslide.core.DisplayUtils;
import de.zalmenex.lifeslide.core.PreferenceEditors;

import http.ApiClient;

import java.net.URLEncoder;

/**
 * Base Activity Class for Wrapping Content into Material Design Menu
 */
public abstract class NavigationActivity extends ThemedActivity implements ResultCallbacks {

    /**
     * Created by setupNavigationDrawer and null until then; selectDrawerItem and showSection use
     * it, so they need that setup to have run first.
     */
    protected com.mikepenz.materialdrawer.Drawer drawer;
    /**
     * Handed to the drawer builder in setupNavigationDrawer, so a subclass has to assign it before
     * that call.
     */
    public Toolbar toolbar;
    /**
     * Not assigned in this class; a subclass must set it before setProgressVisibility, onRefresh
     * or onCancel run.
     */
    protected ProgressBar progressBar;

    /**
     * The fragment last created by showSection; it receives every activity result except the
     * settings request.
     */
    private Fragment currentFragment;
    /**
     * Replaced with a fresh client by PromoCodeClickListener each time a promo code is submitted.
     */
    ApiClient apiClient;

    /**
     * The inflated drawer header; HeaderUpdater later reads its progress bars and description view
     * from here.
     */
    View headerView;

    /**
     * Expects toolbar to be set already: it inflates and fills the header, builds the drawer, adds
     * ten items styled with theme colors, and finally selects the item whose identifier arrives in
     * the launching intent's "open" extra, or 0 when that extra is absent.
     */
    protected final void setupNavigationDrawer() {
        TypedValue value = new TypedValue();
        getTheme().resolveAttribute(R.attr.navigation_background, value, true);
        // Copied out at once because the same TypedValue is reused for every later
        // resolveAttribute call, and each call overwrites data.
        final int backgroundColor = value.data;

        // Header
        headerView = getLayoutInflater().inflate(R.layout.item_custom_header, null);

        // Initial Header Data
        ImageView logo = (ImageView) headerView.findViewById(R.id.logo);
        // The logo shows the stored username's first letter in upper case, falling back to a
        // string resource, and takes its color from the stored login ID, so the same ID always
        // maps to the same color; mode 0 equals MODE_PRIVATE, so this is the same preference file
        // read below.
        logo.setImageDrawable(com.amulyakhare.textdrawable.TextDrawable.builder().buildRoundRect(
                getApplicationContext().getSharedPreferences("LifeSlideLoginPreferences", 0).getString("LOGIN_CREDENTIALS_USER", getString(R.string.main_activity_ls)).substring(0, 1).toUpperCase(),
                com.amulyakhare.textdrawable.util.ColorGenerator.MATERIAL.getColor(getApplicationContext().getSharedPreferences("LifeSlideLoginPreferences", 0).getString("LOGIN_CREDENTIALS_ID", "")),
                DisplayUtils.pxToDp(getApplicationContext(), 512)));

        TextView username = (TextView) headerView.findViewById(R.id.username);
        username.setText(getApplicationContext().getSharedPreferences("LifeSlideLoginPreferences", MODE_PRIVATE).getString("LOGIN_CREDENTIALS_USER", getString(R.string.nav_header_main_username)));

        TextView email = (TextView) headerView.findViewById(R.id.email);
        email.setText(getApplicationContext().getSharedPreferences("LifeSlideLoginPreferences", MODE_PRIVATE).getString("LOGIN_CREDENTIALS_EMAIL", getString(R.string.nav_header_main_mail)));

        // Remove Touch On Seekbars
        ((SeekBar) headerView.findViewById(R.id.unlocks)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                // Consuming every touch keeps the bar display-only, so the user cannot drag it;
                // only HeaderUpdater changes its values.
                return true;
            }
        });
        ((SeekBar) headerView.findViewById(R.id.friends)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        /*
         * Create Drawer and Configure Properties (Toolbar, Custom Header, Background, Listeners)
         */
        drawer = new DrawerBuilder()
                .withActivity(this)
                .withToolbar(toolbar)
                .b()
                .a()
                .withHeader(headerView)
                .c()
                .withSliderBackgroundColor(backgroundColor)
                .withOnDrawerItemClickListener(new com.mikepenz.materialdrawer.Drawer.OnDrawerItemClickListener() {
                    @Override
                    public final boolean onItemClick(int position, com.mikepenz.materialdrawer.model.interfaces.IDrawerItem drawerItem) {
                        // The value from getIdentifier() is narrowed to int and used as the case number in
                        // showSection.
                        selectDrawerItem((int) drawerItem.getIdentifier());
                        // Only clicks reported with a position below 6 change the toolbar title,
                        // using the clicked item's name resource; the cast holds because every
                        // item added in this method is a PrimaryDrawerItem.
                        if (position < 6) getSupportActionBar().setTitle(getString(((com.mikepenz.materialdrawer.model.PrimaryDrawerItem) drawerItem).getName().mTextRes));
                        return true;
                    }
                })
                .withOnDrawerNavigationListener(new com.mikepenz.materialdrawer.Drawer.OnDrawerNavigationListener() {
                    @Override
                    public final void onNavigationClickListener() {
                        drawer.o();
                    }
                }).build();

        /*
         * Resolve drawer menu item styles and add items
         */
        getTheme().resolveAttribute(R.attr.navigation_header_text_color, value, true);
        int color_header = value.data;

        getTheme().resolveAttribute(R.attr.navigation_selected_color, value, true);
        int color_backgroundSelected = value.data;

        getTheme().resolveAttribute(R.attr.navigation_text_color, value, true);
        int color_text = value.data;

        getTheme().resolveAttribute(R.attr.navigation_selected_text_color, value, true);
        int color_textSelected = value.data;

        getTheme().resolveAttribute(R.attr.navigation_icon_color, value, true);
        int color_icon = value.data;

        getTheme().resolveAttribute(R.attr.navigation_icon_color_selected, value, true);
        int color_iconSelected = value.data;

        // Item identifiers are the numbers showSection switches on; no item here carries 4 to 7,
        // so those sections are reached only by passing the number to selectDrawerItem or
        // showSection directly.
        drawer.getRecyclerView().setVerticalScrollBarEnabled(false);
        drawer.addItem(new com.mikepenz.materialdrawer.model.PrimaryDrawerItem().withIdentifier(0L).withName(R.string.main_activity_menu_item_main_page).withIcon(R.drawable.ic_menu_home).withIconColor(color_icon).withIconTintingEnabled(true).withSelectedIconColor(color_iconSelected).withSelectedColor(color_backgroundSelected).withTextColor(color_text).withSelectedTextColor(color_textSelected));
        drawer.addItem(new com.mikepenz.materialdrawer.model.PrimaryDrawerItem().withIdentifier(1L).withName(R.string.main_activity_menu_item_rank).withIcon(R.drawable.ic_menu_ranking).withIconColor(color_icon).withIconTintingEnabled(true).withSelectedIconColor(color_iconSelected).withSelectedColor(color_backgroundSelected).withTextColor(color_text).withSelectedTextColor(color_textSelected));
        // Unlike the other items this icon is not tinted: a white or a dark drawable is picked
        // instead, white when the theme_colors preference parses to 1, which is also the default.
        drawer.addItem(new com.mikepenz.materialdrawer.model.PrimaryDrawerItem().withIdentifier(2L).withName(R.string.main_activity_menu_item_the_game_id).withIcon(Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("theme_colors", "1")) == 1 ? R.drawable.ic_menu_the_game_new_white : R.drawable.ic_menu_the_game_new_dark).withSelectedColor(color_backgroundSelected).withTextColor(color_text).withSelectedTextColor(color_textSelected));
        drawer.addItem(new com.mikepenz.materialdrawer.model.PrimaryDrawerItem().withIdentifier(3L).withName(R.string.main_activity_menu_item_history).withIcon(R.drawable.ic_menu_history).withIconColor(color_icon).withIconTintingEnabled(true).withSelectedIconColor(color_iconSelected).withSelectedColor(color_backgroundSelected).withTextColor(color_text).withSelectedTextColor(color_textSelected));
        drawer.addItem(new com.mikepenz.materialdrawer.model.PrimaryDrawerItem().withIdentifier(8L).withName(R.string.main_activity_menu_item_ads_manage).withIcon(R.drawable.ic_menu_ads).withIconColor(color_icon).withIconTintingEnabled(true).withSelectedIconColor(color_iconSelected).withSelectedColor(color_backgroundSelected).withTextColor(color_text).withSelectedTextColor(color_textSelected));
        // Items 9 to 13 are not selectable, so choosing one runs its action while the highlight
        // stays on the section already shown.
        drawer.addItem(new com.mikepenz.materialdrawer.model.PrimaryDrawerItem().withIdentifier(9L).withSelectable(false).withName(R.string.main_activity_menu_promocode).withIcon(R.drawable.ic_menu_promotional).withIconColor(color_icon).withIconTintingEnabled(true).withSelectedIconColor(color_iconSelected).withSelectedColor(color_backgroundSelected).withTextColor(color_text).withSelectedTextColor(color_textSelected));
        drawer.addItem(new com.mikepenz.materialdrawer.model.PrimaryDrawerItem().withIdentifier(10L).withSelectable(false).withName(R.string.main_activity_menu_item_invite_friends).withIcon(R.drawable.ic_menu_invite_friends).withIconColor(color_icon).withIconTintingEnabled(true).withSelectedIconColor(color_iconSelected).withSelectedColor(color_backgroundSelected).withTextColor(color_text).withSelectedTextColor(color_textSelected));
        drawer.addItem(new com.mikepenz.materialdrawer.model.PrimaryDrawerItem().withIdentifier(11L).withSelectable(false).withName(R.string.main_activity_menu_item_preferences).withIcon(R.drawable.ic_menu_settings).withIconColor(color_icon).withIconTintingEnabled(true).withSelectedIconColor(color_iconSelected).withSelectedColor(color_backgroundSelected).withTextColor(color_text).withSelectedTextColor(color_textSelected));
        drawer.addItem(new com.mikepenz.materialdrawer.model.PrimaryDrawerItem().withIdentifier(12L).withSelectable(false).withName(R.string.main_activity_menu_item_tutorial).withIcon(R.drawable.ic_menu_tutorial).withIconColor(color_icon).withIconTintingEnabled(true).withSelectedIconColor(color_iconSelected).withSelectedColor(color_backgroundSelected).withTextColor(color_text).withSelectedTextColor(color_textSelected));
        drawer.addItem(new com.mikepenz.materialdrawer.model.PrimaryDrawerItem().withIdentifier(13L).withSelectable(false).withName(R.string.main_activity_menu_item_log_out).withIcon(R.drawable.ic_menu_logout).withIconColor(color_icon).withIconTintingEnabled(true).withSelectedIconColor(color_iconSelected).withSelectedColor(color_backgroundSelected).withTextColor(color_text).withSelectedTextColor(color_textSelected));

        // Remove Drawer Icon
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        drawer.getActionBarDrawerToggle().setDrawerIndicatorEnabled(false);
        // Open Selected Item
        drawer.setSelection(getIntent().getIntExtra("open", 0));
    }

    /**
     * Changes a view, so it must run on the UI thread; onRefresh and onCancel wrap it in
     * runOnUiThread for that reason.
     */
    public final void setProgressVisibility(int visibility) {
        progressBar.setVisibility(visibility);
    }

    /**
     * The Handler binds to the calling thread's Looper, so this must be called from a thread that
     * has one, such as the UI thread; PromoSuccessRunnable calls it through runOnUiThread. The
     * progress bar is shown before the section loads; sections 9 to 12 hide it again through
     * onRefresh, and logout hides it directly.
     */
    public final void selectDrawerItem(final int position) {
        drawer.closeDrawer();

        // Show the selected section after a short delay
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                setProgressVisibility(View.VISIBLE);
                showSection(position);
            }
        }, 500);
    }

    /**
     * Maps a section number either to a fragment class or to an immediate action; a number outside
     * 0 to 13 matches no case, so no fragment is created and nothing else changes.
     */
    protected final void showSection(int position) {
        Class fragmentClass = null;

        switch (position) {
            case 0:
                fragmentClass = MainPageFragment.class;
                // Reopens the drawer when the launching intent carries nav set to true; since the
                // extra is read from getIntent(), this repeats every time section 0 is shown.
                if (getIntent().getBooleanExtra("nav", false)) drawer.openDrawer();
                break;
            case 1:
                fragmentClass = RankFragment.class;
                break;
            case 2:
                fragmentClass = TheGameFragment.class;
                break;
            case 3:
                fragmentClass = HistoryFragment.class;
                break;
            case 4:
                fragmentClass = InstantPaymentFragment.class;
                break;
            case 5:
                fragmentClass = ThirdPartyFragment.class;
                break;
            case 6:
                fragmentClass = ReferralsFragment.class;
                break;
            case 7:
                fragmentClass = ManageReferralFragment.class;
                break;
            case 8:
                fragmentClass = ManageAdsFragment.class;
                break;
            case 9: {
                // Create New AlertDialog Builder With Adjusted Layout
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                View customView = LayoutInflater.from(this).inflate(R.layout.alert_promocode, (ViewGroup) getWindow().getDecorView().getRootView(), false);
                final EditText input = (EditText) customView.findViewById(R.id.input);
                TextView hint = (TextView) customView.findViewById(R.id.hint);
                // The hint ends with the stored username in upper case, or with nothing if no
                // username is stored.
                hint.setText(getString(R.string.activity_navigation_drawer_promotional_code) + getApplicationContext().getSharedPreferences("LifeSlideLoginPreferences", MODE_PRIVATE).getString("LOGIN_CREDENTIALS_USER", "").toUpperCase());
                builder.setView(customView);
                // Fill In Custom Values
                builder.setPositiveButton(R.string.activity_navigation_drawer_give_me_the_money, new PromoCodeClickListener(this, input));
                builder.setOnDismissListener(new DismissListener(this));
                builder.show();

                // When showSection runs on the UI thread, runOnUiThread executes each call at
                // once, so the bar is shown and then hidden, ending hidden while the dialog is
                // open.
                onCancel();
                onRefresh();
                break;
            }
            case 10:
                // URLEncoder.encode declares UnsupportedEncodingException, so the share steps sit
                // in a try; any exception is only printed, and the section still ends with
                // onRefresh.
                try {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    // The shared link ends with the stored username, URL-encoded in UTF-8 so
                    // spaces and symbols survive; for example "a b" becomes "a+b".
                    sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.activity_navigation_drawer_share_text) + " https://app.example/r/" + URLEncoder.encode(getSharedPreferences("LifeSlideLoginPreferences", MODE_PRIVATE).getString("LOGIN_CREDENTIALS_USER", ""), "UTF-8"));
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, getString(R.string.activity_navigation_drawer_share_with)));
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

                onRefresh();
                break;
            case 11:
                // Request code 700 marks the settings result, which onActivityResult hands to the
                // superclass instead of the current fragment.
                startActivityForResult(new Intent(NavigationActivity.this, SettingsActivity.class), 700);
                onRefresh();
                break;
            case 12:
                startActivity(new Intent(NavigationActivity.this, MainIntroActivity.class));
                onRefresh();
                break;
            case 13:
                /*
                 * Clear Saved Login Information
                 * Reset Application
                 */
                PreferenceEditors.getLoginEditor(getApplicationContext()).clear().commit();

                // Login and data preferences are cleared and the cache database deleted before
                // LoginActivity starts, so the next screen begins from cleared state.
                PreferenceEditors.getDataEditor(getApplicationContext()).clear().commit();

                deleteDatabase("RESTfulAPICache");

                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                setProgressVisibility(View.GONE);
                // Finishing removes this activity from the back stack, so going back from the
                // login screen does not return to the drawer.
                finish();
                break;
        }

        // Replace Current Fragment Content
        if (fragmentClass != null) {
            try {
                // newInstance needs a public no-argument constructor; if creation or the
                // transaction throws, the error is printed, the previous fragment stays on screen
                // and the progress bar is not hidden here.
                currentFragment = (Fragment) fragmentClass.newInstance();

                // Replace Fragment By Fragment With New Values
                getSupportFragmentManager().beginTransaction().a(currentFragment).commit();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    @Override
    public void onRefresh() {
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                setProgressVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onCancel() {
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                setProgressVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the settings request (700) goes to the superclass; every other result goes to the
        // current fragment and is dropped if no fragment has been created yet.
        if (requestCode == 700) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
