package com.privinex.sdk.ui.fragment;

import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.privinex.sdk.R2;
import com.privinex.sdk.rest.SurveyAnswers;

public class MailingAddressFragment extends SurveyFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // When no arguments are given, index is left unchanged.
            this.index = getArguments().getInt("index");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R2.layout.adscend_fragment_mailing_address, container, false);

        TextView headingView = (TextView) rootView.findViewById(R2.id.adscend_fragment_mailing_address_questionno);
        // The heading shows index minus one: index 3 is formatted as 2.
        headingView.setText(String.format(questionNumberFormat, this.index - 1));

        final TextInputEditText address1Input = (TextInputEditText) rootView.findViewById(R2.id.adscend_fragment_mailing_address_input_1);
        final TextInputEditText address2Input = (TextInputEditText) rootView.findViewById(R2.id.adscend_fragment_mailing_address_input_2);

        final TextInputEditText cityInput = (TextInputEditText) rootView.findViewById(R2.id.adscend_fragment_mailing_address_city);
        final TextInputEditText stateInput = (TextInputEditText) rootView.findViewById(R2.id.adscend_fragment_mailing_address_state);
        final TextInputEditText zipInput = (TextInputEditText) rootView.findViewById(R2.id.adscend_fragment_mailing_zip_state);

        final Button continueButton = (Button) rootView.findViewById(R2.id.adscend_fragment_mailing_address_continuebtn);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // All five values are saved before moving on, including a blank second line.
                SurveyAnswers.getInstance().address1 = address1Input.getText().toString();
                SurveyAnswers.getInstance().address2 = address2Input.getText().toString();
                SurveyAnswers.getInstance().city = cityInput.getText().toString();
                SurveyAnswers.getInstance().state = stateInput.getText().toString();
                SurveyAnswers.getInstance().zip = zipInput.getText().toString();

                listener.onNext(index);
            }
        });

        Button previousButton = (Button) rootView.findViewById(R2.id.adscend_fragment_mailing_address_previousbtn);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Going back does not save the edits made on this step.
                listener.onPrevious(index);
            }
        });

        // One shared watcher re-checks all four required inputs after any of them changes. Because
        // the values are trimmed, an input holding only spaces counts as empty and keeps the
        // button disabled.
        TextWatcher textWatcher = new TextWatcher() {

            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public final void afterTextChanged(Editable s) {
                if (address1Input.getText().toString().trim().length() > 0 &&
                    cityInput.getText().toString().trim().length() > 0 &&
                    stateInput.getText().toString().trim().length() > 0 &&
                    zipInput.getText().toString().trim().length() > 0) {
                    continueButton.setEnabled(true);
                } else {
                    continueButton.setEnabled(false);
                }
            }
        };

        // The watcher is attached before the pre-fill below, so those setText calls also run the
        // check.
        address1Input.addTextChangedListener(textWatcher);
        cityInput.addTextChangedListener(textWatcher);
        zipInput.addTextChangedListener(textWatcher);
        stateInput.addTextChangedListener(textWatcher);

        address1Input.setText(SurveyAnswers.getInstance().address1);
        address2Input.setText(SurveyAnswers.getInstance().address2);
        cityInput.setText(SurveyAnswers.getInstance().city);
        stateInput.setText(SurveyAnswers.getInstance().state);
        zipInput.setText(SurveyAnswers.getInstance().zip);

        // Sets the initial button state from the pre-filled values, with the same rule the watcher
        // uses.
        if (address1Input.getText().toString().trim().length() > 0 &&
            cityInput.getText().toString().trim().length() > 0 &&
            stateInput.getText().toString().trim().length() > 0 &&
            zipInput.getText().toString().trim().length() > 0) {
            continueButton.setEnabled(true);
        } else {
            continueButton.setEnabled(false);
        }


        return rootView;
    }
}
