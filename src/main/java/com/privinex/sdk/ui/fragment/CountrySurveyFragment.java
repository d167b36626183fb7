/*
 * Shows one survey step where the user types a country, or picks it from an autocomplete list
 * loaded from a resource. The chosen position in that list is stored in the shared SurveyAnswers
 * singleton as countryIndex, where a negative value means no answer, and that stored value refills
 * the input when the view is rebuilt. Continue is enabled only while the input, after trimming,
 * exactly matches a list entry. Previous and continue report this step's index to the listener
 * inherited from SurveyFragment.
 */
package com.privinex.sdk.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import com.privinex.sdk.R;
import com.privinex.sdk.rest.SurveyAnswers;

import java.util.Arrays;
import java.util.List;

public class CountrySurveyFragment extends SurveyFragment {

   private List<String> countries;
   private Button continueButton;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The step index and the country list are both loaded only when arguments exist, and
      // onCreateView uses countries for the adapter and every lookup.
      if (getArguments() != null) {
         index = getArguments().getInt("index");
         countries = Arrays.asList(getResources().getStringArray(R.array.survey_profile_countries));
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
      final View view = inflater.inflate(R.layout.adscend_fragment_country, container, false);
      TextView questionNo_textView = view.findViewById(R.id.adscend_fragment_country_questionno);
      // The displayed number is the step index minus one, so index 3 is shown as question 2.
      questionNo_textView.setText(String.format(questionNumberFormat, index - 1));

      Button previousButton = view.findViewById(R.id.adscend_fragment_country_previousbtn);
      previousButton.setOnClickListener(new View.OnClickListener() {
         @Override public final void onClick(View view) {
            listener.onPrevious(index);
         }
      });

      ArrayAdapter<String> countriesArray = new ArrayAdapter<>(getContext(),
            android.R.layout.simple_dropdown_item_1line,
            countries);

      final AutoCompleteTextView countryInput = view.findViewById(R.id.fragment_country_input);

      countryInput.setAdapter(countriesArray);
      countryInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override public final void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
            String countryName = (String) adapterView.getItemAtPosition(i);
            // The name is looked up in the full list because position i refers to the filtered
            // suggestions, which can differ from positions in countries.
            SurveyAnswers.getInstance().countryIndex = countries.indexOf(countryName);
            continueButton.setEnabled(true);
         }
      });

      final TextWatcher countryTextWatcher = new TextWatcher() {
         @Override public final void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

         @Override public final void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

         @Override public final void afterTextChanged(Editable editable) {
            // Check if the edit text contents is contained in our countries list
            int countryIndex = countries.indexOf(editable.toString().trim());
            if (countryIndex >= 0) {
               continueButton.setEnabled(true);
            } else {
               continueButton.setEnabled(false);
            }
         }
      };

      continueButton = view.findViewById(R.id.adscend_fragment_country_continuebtn);
      continueButton.setOnClickListener(new View.OnClickListener() {
         @Override public void onClick(View v) {
            // The index is recomputed from the typed text because the user may type a full name
            // without picking from the dropdown; the button is enabled only when this yields a
            // valid position.
            SurveyAnswers.getInstance().countryIndex = countries.indexOf(countryInput.getText().toString().trim());
            listener.onNext(index);
         }
      });

      // The watcher is attached only after continueButton is assigned, because it dereferences
      // that field and the setText below fires it.
      countryInput.addTextChangedListener(countryTextWatcher);

      // A stored answer from an earlier visit refills the input, which also runs the watcher; with
      // no answer, continue starts disabled.
      if (SurveyAnswers.getInstance().countryIndex >= 0) {
         countryInput.setText(countries.get(SurveyAnswers.getInstance().countryIndex));
         continueButton.setEnabled(true);
      } else {
         continueButton.setEnabled(false);
      }

      return view;
   }
}
