/*
 * Theme picker that reads theme_colors from the default preferences, highlights the current
 * choice, lets the user switch between two themes and saves the pick. Value 1 belongs to the light
 * icon and 2 to the dark icon. A selected icon gets a transparent filter and a highlighted
 * background, while the other gets the highlight filter and a transparent background.
 * selectedTheme is the state shared by the icon listeners and the Next button. Next writes it
 * back, starts MainActivity, and finishes any open MainActivity and SettingsActivity instances and
 * then the host.
 */
package de.zalmenex.lifeslide.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.zalmenex.lifeslide.R;
import de.zalmenex.lifeslide.activities.MainActivity;
import de.zalmenex.lifeslide.activities.SettingsActivity;

import mehdi.sakout.fancybuttons.FancyButton;

public final class SelectThemeFragment extends Fragment {

    private Activity activity;

    private ImageView lightThemeIcon;
    private ImageView darkThemeIcon;

    private ImageView lightThemeBackground;
    private ImageView darkThemeBackground;

    private FancyButton nextButton;
    private TextView infoText;
    private TextView footerText;

    /**
     * For a stored value of 0, 1 or 2, this holds 1 or 2 after onCreateView, and it is the value
     * Next saves.
     */
    private int selectedTheme;

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        final View view =
                inflater.inflate(R.layout.fragment_select_theme, container,
                        false);

        this.activity = this.getActivity();

        this.nextButton = view.findViewById(R.id.next);
        this.infoText= view.findViewById(R.id.info);
        this.footerText = view.findViewById(R.id.footer);

        this.darkThemeIcon = view.findViewById(R.id.dark_theme);
        this.lightThemeIcon = view.findViewById(R.id.light_theme);
        this.darkThemeBackground = view.findViewById(R.id.dark_theme_bck);
        this.lightThemeBackground = view.findViewById(R.id.light_theme_bck);

        // The value is "0" when the preference is unset; parseInt throws on a non-numeric stored
        // value.
        this.selectedTheme
                = Integer.parseInt(PreferenceManager
                .getDefaultSharedPreferences(getContext())
                .getString("theme_colors", "0"));

        // A stored value outside 0–2 matches no case, so the layout's default colours stay and
        // Next saves that same value unless an icon is tapped.
        switch (selectedTheme){
            case 0:
                // nothing chosen yet: show the intro texts and preselect theme 2
                this.infoText.setVisibility(View.VISIBLE);
                this.footerText.setVisibility(View.VISIBLE);
                this.lightThemeIcon.setColorFilter(ContextCompat
                        .getColor(this.getContext(), R.color.theme_highlight));
                this.lightThemeBackground.setBackgroundColor(ContextCompat
                        .getColor(this.getContext(), R.color.transparent));
                this.darkThemeIcon.setColorFilter(ContextCompat
                        .getColor(this.getContext(), R.color.transparent));
                this.darkThemeBackground.setBackgroundColor(ContextCompat
                        .getColor(this.getContext(), R.color.theme_highlight_bck));
                this.selectedTheme = 2;
                break;
            // With the light theme selected, the light views get the chosen styling and the dark
            // views the unchosen one, the mirror of case 2.
            case 1:
                this.lightThemeIcon.setColorFilter(ContextCompat
                        .getColor(this.getContext(), R.color.transparent));
                this.lightThemeBackground.setBackgroundColor(ContextCompat
                        .getColor(this.getContext(), R.color.theme_highlight_bck));
                this.darkThemeIcon.setColorFilter(ContextCompat
                        .getColor(this.getContext(), R.color.theme_highlight));
                this.darkThemeBackground.setBackgroundColor(ContextCompat
                        .getColor(this.getContext(), R.color.transparent));
                break;
            case 2:
                this.lightThemeIcon.setColorFilter(ContextCompat
                        .getColor(this.getContext(), R.color.theme_highlight));
                this.lightThemeBackground.setBackgroundColor(ContextCompat
                        .getColor(this.getContext(), R.color.transparent));
                this.darkThemeIcon.setColorFilter(ContextCompat
                        .getColor(this.getContext(), R.color.transparent));
                this.darkThemeBackground.setBackgroundColor(ContextCompat
                        .getColor(this.getContext(), R.color.theme_highlight_bck));
                break;
        }

        // A tap updates selectedTheme and all four views together, so the highlight always matches
        // what Next will save; nothing is stored until Next.
        this.lightThemeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedTheme = 1;
                lightThemeIcon.setColorFilter(ContextCompat
                        .getColor(getContext(), R.color.transparent));
                lightThemeBackground.setBackgroundColor(ContextCompat
                        .getColor(getContext(), R.color.theme_highlight_bck));
                darkThemeIcon.setColorFilter(ContextCompat
                        .getColor(getContext(), R.color.theme_highlight));
                darkThemeBackground.setBackgroundColor(ContextCompat
                        .getColor(getContext(), R.color.transparent));
            }
        });

        this.darkThemeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedTheme = 2;
                lightThemeIcon.setColorFilter(ContextCompat
                        .getColor(getContext(), R.color.theme_highlight));
                lightThemeBackground.setBackgroundColor(ContextCompat
                        .getColor(getContext(), R.color.transparent));
                darkThemeIcon.setColorFilter(ContextCompat
                        .getColor(getContext(), R.color.transparent));
                darkThemeBackground.setBackgroundColor(ContextCompat
                        .getColor(getContext(), R.color.theme_highlight_bck));
            }
        });

        this.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // commit writes synchronously, so the new value is stored before MainActivity is
                // started below.
                PreferenceManager
                        .getDefaultSharedPreferences(getContext())
                        .edit()
                        .putString("theme_colors", Integer.toString(selectedTheme))
                        .commit();

                startActivity(new Intent(getContext(), MainActivity.class));
                // The static instance fields are null-checked because either activity may not be
                // open; whatever they refer to at this moment is finished after the new
                // MainActivity has been requested.
                if(MainActivity.instance != null){
                    MainActivity.instance.finish();
                }
                if(SettingsActivity.instance != null){
                    SettingsActivity.instance.finish();
                }
                activity.finish();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the host again so the Next handler finishes the current activity.
        this.activity = this.getActivity();
    }

    /**
     * The body is empty, so nothing is put into the bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {

    }
}
