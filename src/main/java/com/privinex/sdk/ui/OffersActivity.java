/*
 * On creation, copies its launch ids into the static fields of SurveyAnswers and shows the survey
 * list. The tab buttons replace the fragment in the single container. The fragment on show is
 * remembered so that back can close the history's support form before leaving the screen.
 */
package com.privinex.sdk.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.privinex.sdk.R;
import com.privinex.sdk.rest.SurveyAnswers;
import com.privinex.sdk.ui.fragment.HistoryFragment;
import com.privinex.sdk.ui.fragment.SupportFragment;
import com.privinex.sdk.ui.fragment.SurveyListFragment;

/**
 * The offer wall: the surveys open to the user, the offer history and the support form, one at a
 * time, picked with the buttons above them. "Profile" opens the profile questionnaire.
 */
public class OffersActivity extends FragmentActivity implements SurveyListInteractionListener {
    /**
     * Extra keys read back in onCreate; newIntent writes them.
     */
    static final String EXTRA_PUBLISHER_ID = "publisher_id";
    static final String EXTRA_ADWALL_ID = "adwall_id";
    static final String EXTRA_SUB_ID = "sub_id";

    /**
     * The last fragment passed to show; onBackPressed reads it.
     */
    private Fragment shown;

    /**
     * The intent that opens the wall of this publisher's ad wall for the user subId.
     */
    public static Intent newIntent(Context context, String publisherId, String adwallId, String subId) {
        return new Intent(context, OffersActivity.class)
                .putExtra(EXTRA_PUBLISHER_ID, publisherId)
                .putExtra(EXTRA_ADWALL_ID, adwallId)
                .putExtra(EXTRA_SUB_ID, subId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adscend_activity_offers);
        // Set before the first fragment is shown, so the shared ids are already in place. Each new
        // OffersActivity overwrites them.
        SurveyAnswers.publisherId = getIntent().getStringExtra(EXTRA_PUBLISHER_ID);
        SurveyAnswers.adwallId = getIntent().getStringExtra(EXTRA_ADWALL_ID);
        SurveyAnswers.subId = getIntent().getStringExtra(EXTRA_SUB_ID);
        // The wall lists the surveys of its own profile.
        SurveyAnswers.profileId = SurveyAnswers.adwallId;

        // Each tap creates a new fragment, so a tab shows fresh content and not its earlier state.
        findViewById(R.id.adscend_offers_surveys).setOnClickListener(new View.OnClickListener() {
            @Override public final void onClick(View view) {
                show(new SurveyListFragment());
            }
        });
        findViewById(R.id.adscend_offers_history).setOnClickListener(new View.OnClickListener() {
            @Override public final void onClick(View view) {
                show(HistoryFragment.newInstance());
            }
        });
        findViewById(R.id.adscend_offers_support).setOnClickListener(new View.OnClickListener() {
            @Override public final void onClick(View view) {
                show(SupportFragment.newInstance());
            }
        });
        findViewById(R.id.adscend_offers_profile).setOnClickListener(new View.OnClickListener() {
            @Override public final void onClick(View view) {
                // The questionnaire runs in its own activity; back from there returns here.
                startActivity(new Intent(OffersActivity.this, MarketResearchActivity.class));
            }
        });
        show(new SurveyListFragment());
    }

    void show(Fragment fragment) {
        shown = fragment;
        // commit only schedules the transaction, so the new fragment's views do not exist yet when
        // show returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.adscend_offers_container, fragment, null).commit();
    }

    @Override
    public void onSurveysNotFound() {
        findViewById(R.id.adscend_fragment_survey_list_not_available).setVisibility(View.VISIBLE);
    }

    /**
     * Back from the history's support form returns to the history list.
     */
    @Override
    public void onBackPressed() {
        // Back is consumed only while the history fragment is on show with its support panel
        // visible. Any other fragment, or the plain history list, falls through to the default
        // behaviour.
        if (shown instanceof HistoryFragment && ((HistoryFragment) shown).supportContainer.getVisibility() == View.VISIBLE) {
            ((HistoryFragment) shown).showHistory();
        } else {
            super.onBackPressed();
        }
    }
}
