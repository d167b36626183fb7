/*
 * Walks MarketResearchActivity through its four questions and checks what each step writes into
 * the shared SurveyAnswers singleton. setUp clears the answers and fixes the publisher, profile
 * and sub ids before building the activity, because the singleton outlives each test. click idles
 * the main looper after each tap so that screen changes have happened before the next assertion.
 * Two tests jump straight to a step with onNext to check its rules on their own.
 */
package com.privinex.sdk.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.privinex.sdk.Await;
import com.privinex.sdk.R;
import com.privinex.sdk.rest.SurveyAnswers;
import com.privinex.sdk.rest.model.Survey;

import java.util.Arrays;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MarketResearchActivityTest {
    /**
     * The same instance the activity writes to, so the tests read its answers directly.
     */
    private final SurveyAnswers answers = SurveyAnswers.getInstance();
    private MarketResearchActivity activity;

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        // These are static, so they are set before the activity is built and reads them.
        SurveyAnswers.publisherId = "pub1";
        SurveyAnswers.profileId = "wall1";
        SurveyAnswers.subId = "user-research";
        // -1 marks an unanswered index and null an unanswered address field; without this reset,
        // earlier tests would leave answers behind.
        answers.countryIndex = answers.currentEmploymentIndex = -1;
        Arrays.fill(answers.devicesOwnIndex, -1);
        answers.address1 = answers.address2 = answers.city = answers.state = answers.zip = null;
        activity = Robolectric.buildActivity(MarketResearchActivity.class).setup().get();
        // the questionnaire starts once the advertising id is known
        Await.until(() -> activity.findViewById(R.id.adscend_fragment_create_profile_nextbtn) != null);
    }

    /**
     * A tap may post work to the main thread, so the looper is idled before anything is checked.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setText runs any text watchers synchronously, so a button's enabled state can be checked
     * right after typing, without idling.
     */
    private void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean enabled(int id) {
        return activity.findViewById(id).isEnabled();
    }

    @Test
    public void questionnaireStoresEachAnswerAndEndsWithTheSurveysOfTheProfile() throws Exception {
        // Next on the opening screen leads to question 1, the country.
        click(R.id.adscend_fragment_create_profile_nextbtn);
        assertEquals("Question 1", text(R.id.adscend_fragment_country_questionno));
        type(R.id.fragment_country_input, "Canada");
        click(R.id.adscend_fragment_country_continuebtn);
        // Canada is stored as country index 1.
        assertEquals(1, answers.countryIndex);

        assertEquals("Question 2", text(R.id.adscend_fragment_devices_you_own_questionno));
        click(R.id.checkbox_iphone);
        click(R.id.checkbox_android);
        // back to the country, which is shown again, and on
        click(R.id.adscend_fragment_devices_you_own_previousbtn);
        assertEquals("Canada", text(R.id.fragment_country_input));
        click(R.id.adscend_fragment_country_continuebtn);
        // The devices checked before going back are still checked when the step is shown again.
        assertTrue(((CheckBox) activity.findViewById(R.id.checkbox_android)).isChecked());
        click(R.id.adscend_fragment_devices_you_own_continuebtn);
        // Each slot holds its own index when checked and -1 otherwise: iPhone 0 and Android 2 give
        // {0,-1,2,-1}.
        assertArrayEquals(new int[]{0, -1, 2, -1}, answers.devicesOwnIndex);

        assertEquals("What is your current employment status?", text(R.id.adscend_fragment_current_employment_question));
        // Continue stays disabled until an employment answer has been picked.
        assertFalse(enabled(R.id.adscend_fragment_current_employment_continuebtn));
        click(R.id.adscend_fragment_current_employment_answerbtn);
        // The answer button starts a list activity; the test builds that activity from the same
        // intent to act as the picker.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        AnswersListActivity list = Robolectric.buildActivity(AnswersListActivity.class, pick).setup().get();
        assertEquals("What is your current employment status?", list.getTitle().toString());
        // The choices list is the first child of the content view.
        ListView choices = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        // Picking position 3 sets RESULT_OK, and that result is fed back to the questionnaire by
        // hand.
        choices.performItemClick(null, 3, 3);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        // Position 3 is shown as Student and stored as index 3.
        assertEquals("Student", text(R.id.adscend_fragment_current_employment_answerbtn));
        assertEquals(3, answers.currentEmploymentIndex);
        click(R.id.adscend_fragment_current_employment_continuebtn);

        assertEquals("Question 4", text(R.id.adscend_fragment_mailing_address_questionno));
        type(R.id.adscend_fragment_mailing_address_input_1, "1 Main Street");
        type(R.id.adscend_fragment_mailing_address_city, "Ottawa");
        type(R.id.adscend_fragment_mailing_address_state, "ON");
        type(R.id.adscend_fragment_mailing_zip_state, "K1A 0B1");
        click(R.id.adscend_fragment_mailing_address_continuebtn);
        // The untyped second line is stored as an empty string, not null, since String.join would
        // print null for a null element.
        assertEquals("1 Main Street, , Ottawa, ON, K1A 0B1",
            String.join(", ", answers.address1, answers.address2, answers.city, answers.state, answers.zip));

        // the survey for Canada is among those listed for the profile
        GridView grid = activity.findViewById(R.id.adscend_fragment_survey_list_collectionview);
        // The survey list loads from the server in the background, so the test waits until all
        // three entries are there.
        Await.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        assertEquals("Life in Canada", ((Survey) grid.getAdapter().getItem(2)).name);
    }

    @Test
    public void noneIsExclusiveAmongTheDevices() {
        // onNext(2) shows the devices step directly, without question 1 being answered.
        activity.onNext(2);
        shadowOf(Looper.getMainLooper()).idle();
        int[] none = {-1, -1, -1, -1};
        int next = R.id.adscend_fragment_devices_you_own_continuebtn;
        // Continue is disabled while no device is checked.
        assertFalse(enabled(next));
        click(R.id.checkbox_iphone);
        click(R.id.checkbox_ipad);
        assertArrayEquals(new int[]{0, 1, -1, -1}, answers.devicesOwnIndex);
        // None, index 3, clears every other box, and the others clear None in turn.
        click(R.id.checkbox_none);
        assertFalse(((CheckBox) activity.findViewById(R.id.checkbox_iphone)).isChecked());
        assertFalse(((CheckBox) activity.findViewById(R.id.checkbox_ipad)).isChecked());
        assertArrayEquals(new int[]{-1, -1, -1, 3}, answers.devicesOwnIndex);
        assertTrue(enabled(next));
        click(R.id.checkbox_android);
        assertFalse(((CheckBox) activity.findViewById(R.id.checkbox_none)).isChecked());
        assertArrayEquals(new int[]{-1, -1, 2, -1}, answers.devicesOwnIndex);
        // Unchecking the only checked box brings back the all -1 state and disables Continue
        // again.
        click(R.id.checkbox_android);
        assertArrayEquals(none, answers.devicesOwnIndex);
        assertFalse(enabled(next));
    }

    @Test
    public void continueWaitsForAnExactCountryAndTheFourAddressFields() {
        // onNext(1) shows the country step with an empty field.
        activity.onNext(1);
        shadowOf(Looper.getMainLooper()).idle();
        int next = R.id.adscend_fragment_country_continuebtn;
        // The match is case-sensitive, so lower-case canada is refused.
        type(R.id.fragment_country_input, "canada");
        assertFalse(enabled(next));
        // Spaces around the name are ignored, so " Canada " is accepted.
        type(R.id.fragment_country_input, " Canada ");
        assertTrue(enabled(next));

        activity.onNext(4);
        shadowOf(Looper.getMainLooper()).idle();
        next = R.id.adscend_fragment_mailing_address_continuebtn;
        type(R.id.adscend_fragment_mailing_address_input_1, "1 Main Street");
        type(R.id.adscend_fragment_mailing_address_city, "Ottawa");
        type(R.id.adscend_fragment_mailing_address_state, "ON");
        type(R.id.adscend_fragment_mailing_zip_state, "   ");
        assertFalse(enabled(next));
        type(R.id.adscend_fragment_mailing_zip_state, "K1A 0B1");
        assertTrue(enabled(next));
        // Previous keeps nothing
        click(R.id.adscend_fragment_mailing_address_previousbtn);
        // Going back from the address step drops what was typed, leaving city null.
        assertEquals(null, answers.city);
    }
}
