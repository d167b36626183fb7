/*
 * Inflated row bound to one Survey: onFinishInflate caches the child views, and setModel fills
 * them.
 */
package com.privinex.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privinex.sdk.R;
import com.privinex.sdk.rest.model.Survey;

/**
 * One survey of the survey list (layout adscend_surveys_list_item): its name, what it earns and
 * the button that opens it.
 */
public class SurveyView extends LinearLayout {
    /**
     * Public so that the list can attach the click that opens the survey. Set in onFinishInflate.
     */
    public View clickableView;
    private TextView nameText;
    private TextView currencyText;

    public SurveyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameText = findViewById(R.id.adscend_survey_name);
        currencyText = findViewById(R.id.adscend_survey_currency);
        clickableView = findViewById(R.id.adscend_survey_start);
    }

    /**
     * Must run after inflation, because the cached views are null before onFinishInflate.
     */
    public void setModel(Survey survey) {
        nameText.setText(survey.name);
        // A currency of "25" shows as "+25". A null currency would show as "+null", because string
        // concatenation prints null as text.
        currencyText.setText("+" + survey.currency);
    }
}
