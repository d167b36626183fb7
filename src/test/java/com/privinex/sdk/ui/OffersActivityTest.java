/*
 * Opens OffersActivity through newIntent against the local server and checks the survey grid. The
 * first test takes a survey in the browser and expects the list to reload without it; the second
 * covers a user with nothing left and a request that fails and is retried.
 */
package com.privinex.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.privinex.sdk.Await;
import com.privinex.sdk.R;
import com.privinex.sdk.rest.SurveyAnswers;
import com.privinex.sdk.rest.model.Survey;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OffersActivityTest {

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
    }

    private static OffersActivity open(String subId) {
        // newIntent carries the publisher, wall and sub ids that the activity copies into
        // SurveyAnswers.
        Intent intent = OffersActivity.newIntent(RuntimeEnvironment.getApplication(), "pub1", "wall1", subId);
        return Robolectric.buildActivity(OffersActivity.class, intent).setup().get();
    }

    @Test
    public void offerWallListsTheSurveysOfTheGivenIdsAndOpensOne() throws Exception {
        OffersActivity activity = open("user-wall");
        GridView grid = activity.findViewById(R.id.adscend_fragment_survey_list_collectionview);
        // The list loads in the background; any entry at all means the load has finished.
        Await.until(() -> grid.getAdapter().getCount() > 0);
        int count = grid.getAdapter().getCount();
        // The ids from the intent end up in the static SurveyAnswers fields.
        assertEquals("pub1 wall1 user-wall", SurveyAnswers.publisherId + " " + SurveyAnswers.adwallId + " " + SurveyAnswers.subId);
        assertEquals("Choose From Available Surveys", activity.getTitle().toString());

        // getView builds the same SurveyView the grid shows for row 0.
        SurveyView first = (SurveyView) grid.getAdapter().getView(0, null, grid);
        assertEquals("Shopping habits", ((TextView) first.findViewById(R.id.adscend_survey_name)).getText().toString());
        // Tapping a survey opens its take URL, with the sub id added, in a view intent for the
        // browser.
        first.clickableView.performClick();
        Intent survey = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, survey.getAction());
        assertEquals(Await.BASE + "surveys/s1/take?subid=user-wall", survey.getDataString());

        // the user takes the survey in the browser, then comes back
        Await.call("GET", survey.getDataString());
        // Coming back from the browser makes the activity reload the list.
        shadowOf(activity).receiveResult(survey, Activity.RESULT_OK, null);
        // The survey just completed is gone, so one fewer entry remains.
        Await.until(() -> grid.getAdapter().getCount() == count - 1);
        // The toast names the completed survey and the currency it earned.
        assertEquals("Shopping habits has been completed with currency 25", ShadowToast.getTextOfLatestToast());
        // The next survey moves up to the first row.
        assertEquals("Travel plans", ((Survey) grid.getAdapter().getItem(0)).name);
    }

    @Test
    public void surveyListShowsNoneAvailableWhenNoneIsLeftAndRetryWhenLoadingFails() throws Exception {
        // All three surveys are completed for user-done before the wall opens, so the server has
        // none left to list.
        for (String survey : new String[]{"s1", "s2", "s3"}) {
            Await.call("GET", Await.BASE + "surveys/" + survey + "/take?subid=user-done");
        }
        OffersActivity done = open("user-done");
        View notAvailable = done.findViewById(R.id.adscend_fragment_survey_list_not_available);
        Await.until(() -> notAvailable.getVisibility() == View.VISIBLE);
        // The progress bar is hidden once the empty state shows.
        assertEquals(View.GONE, done.findViewById(R.id.adscend_fragment_survey_list_progressbar).getVisibility());

        // without a user id the server refuses the request
        OffersActivity failed = open("");
        View retry = failed.findViewById(R.id.adscend_fragment_survey_list_retrybtn);
        View progress = failed.findViewById(R.id.adscend_fragment_survey_list_progressbar);
        Await.until(() -> retry.getVisibility() == View.VISIBLE);
        // A failed load shows the failure text and the retry button and hides the progress bar.
        assertEquals(View.VISIBLE, failed.findViewById(R.id.adscend_fragment_survey_list_failed).getVisibility());
        assertEquals(View.GONE, progress.getVisibility());
        // Retry hides itself and shows the progress bar at once, before the new request returns.
        retry.performClick();
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(View.VISIBLE, progress.getVisibility());
        // The empty sub id fails again, so the retry button comes back.
        Await.until(() -> retry.getVisibility() == View.VISIBLE);
    }
}
