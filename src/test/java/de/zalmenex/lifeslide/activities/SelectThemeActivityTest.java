/*
 * Checks theme selection: each case optionally taps the light theme and taps next. It then expects
 * the stored theme_colors value and a start of MainActivity that finishes this screen. Main,
 * created from that intent, must resolve colorPrimary to the named colour resource.
 */
package de.zalmenex.lifeslide.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.TypedValue;

import de.zalmenex.lifeslide.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectThemeActivityTest {

    /**
     * With resolveRefs true, a reference is followed, so value.data holds the final colour int and
     * can be compared directly.
     */
    private static int primaryColour(MainActivity main) {
        TypedValue value = new TypedValue();
        main.getTheme().resolveAttribute(android.R.attr.colorPrimary, value, true);
        return value.data;
    }

    @Test
    public void theChosenThemeIsStoredAndMainUsesIt() {
        // Each row holds whether to tap light, the stored value and the colour name: an empty
        // first field keeps the default and expects "2" with grey_800, and "light" expects "1"
        // with teal_500.
        String[][] choices = {{"", "2", "grey_800"}, {"light", "1", "teal_500"}};
        for (String[] choice : choices) {
            SelectThemeActivity activity = Robolectric.buildActivity(SelectThemeActivity.class).setup().get();
            if (!choice[0].isEmpty()) {
                activity.findViewById(R.id.light_theme).performClick();
            }
            activity.findViewById(R.id.next).performClick();

            assertEquals(choice[1], PreferenceManager.getDefaultSharedPreferences(activity).getString("theme_colors", null));
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(activity.isFinishing());
            // Main is built from the started intent and only created, which is enough for its
            // theme to be read.
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).create().get();
            int colour = activity.getResources().getIdentifier(choice[2], "color", activity.getPackageName());
            assertEquals(activity.getColor(colour), primaryColour(main));
        }
    }
}
