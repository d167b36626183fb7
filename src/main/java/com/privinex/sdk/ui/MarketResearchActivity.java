/*
 * Hosts the profile questionnaire in a single FrameLayout. It first shows a survey list flagged
 * for market research. Once onAdvertisingIdLoaded is called, it walks steps 1 to 5 through the
 * SurveyFragment.Listener callbacks. Each move replaces the container's fragment, and stepping
 * past the fifth step shows an unflagged survey list.
 */
package com.privinex.sdk.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.privinex.sdk.R;
import com.privinex.sdk.ui.fragment.CountrySurveyFragment;
import com.privinex.sdk.ui.fragment.CreateProfileFragment;
import com.privinex.sdk.ui.fragment.DevicesFragment;
import com.privinex.sdk.ui.fragment.EmploymentFragment;
import com.privinex.sdk.ui.fragment.MailingAddressFragment;
import com.privinex.sdk.ui.fragment.SurveyFragment;
import com.privinex.sdk.ui.fragment.SurveyListFragment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Market research: once the advertising id is known, the profile questionnaire runs step by
 * step (its answers are kept in SurveyAnswers), then the surveys that match the profile are
 * listed.
 */
public class MarketResearchActivity extends FragmentActivity
        implements SurveyListInteractionListener, SurveyFragment.Listener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The container gets a fixed id so that the fragment transactions can target it.
        container.setId(R.id.adscend_market_research_container);
        setContentView(container);
        SurveyListFragment list = new SurveyListFragment();
        // Only this first list is flagged; the list shown after the last step is not.
        list.marketResearchFlag = "1";
        show(list);
    }

    private void show(Fragment fragment) {
        // replace swaps out whatever the container holds, so only one step is ever attached.
        getSupportFragmentManager().beginTransaction().replace(R.id.adscend_market_research_container, fragment, null).commit();
    }

    /**
     * Shows the step with this index (1 to 5), or the survey list after the last one.
     */
    private void showStep(int index) {
        // Fresh fragment instances are built on every call, so a step never carries over state
        // from an earlier visit. Only the requested one is shown.
        SurveyFragment[] steps = {new CreateProfileFragment(), new CountrySurveyFragment(), new DevicesFragment(),
                new EmploymentFragment(), new MailingAddressFragment()};
        // Index 6, reached by onNext(5), ends the questionnaire.
        if (index > steps.length) {
            show(new SurveyListFragment());
            return;
        }
        Bundle arguments = new Bundle();
        arguments.putInt("index", index);
        // Every step receives the full question list plus its own index.
        arguments.putStringArrayList("questions_list",
                new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.survey_profile_questions))));
        // Steps are 1-based: index 1 maps to steps[0], so index must be at least 1.
        steps[index - 1].setArguments(arguments);
        show(steps[index - 1]);
    }

    public void onAdvertisingIdLoaded() {
        showStep(1);
    }

    @Override
    public void onNext(int index) {
        showStep(index + 1);
    }

    @Override
    public void onPrevious(int index) {
        showStep(index - 1);
    }

    @Override
    public void onSurveysNotFound() {
        // The not-available view is looked up in the activity's hierarchy, so it must exist there
        // when the list reports no surveys.
        findViewById(R.id.adscend_fragment_survey_list_not_available).setVisibility(View.VISIBLE);
    }
}
