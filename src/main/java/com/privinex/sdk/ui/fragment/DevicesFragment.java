/*
 * Shows a multi-select survey step whose checkboxes, taken in child order from one container, are
 * labelled from a device list resource. Selections live in the shared
 * SurveyAnswers.devicesOwnIndex array, where slot i holds i while the box at child position i is
 * checked and -1 once it is unchecked. A none option excludes all the others, and continue is
 * enabled only while at least one box is checked.
 */
package com.privinex.sdk.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.privinex.sdk.R;
import com.privinex.sdk.rest.SurveyAnswers;

import java.util.ArrayList;
import java.util.Arrays;

public class DevicesFragment extends SurveyFragment {

   Button continueButton;
   ViewGroup checkboxGroup;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if (getArguments() != null) {
         index = getArguments().getInt("index");
         String[] answers_array = getResources().getStringArray(R.array.survey_profile_devices);
         answers = new ArrayList<>(Arrays.asList(answers_array));
      }
   }

   @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      final View layout = inflater.inflate(R.layout.adscend_fragment_device_you_own, container, false);

      TextView questionNo_textView = layout.findViewById(R.id.adscend_fragment_devices_you_own_questionno);
      questionNo_textView.setText(String.format(questionNumberFormat, (index-1)));

      continueButton = layout.findViewById(R.id.adscend_fragment_devices_you_own_continuebtn);
      continueButton.setOnClickListener(new Button.OnClickListener() {
         @Override public final void onClick(View view) {
            listener.onNext(index);
         }
      });


      Button previousButton = layout.findViewById(R.id.adscend_fragment_devices_you_own_previousbtn);
      previousButton.setOnClickListener(new Button.OnClickListener() {
         @Override public final void onClick(View view) {
            listener.onPrevious(index);
         }
      });

      checkboxGroup = layout.findViewById(R.id.adscend_fragment_devices_you_own_checkbox_group);
      final CheckBox iphoneCheck = layout.findViewById(R.id.checkbox_iphone);
      final CheckBox ipadCheck = layout.findViewById(R.id.checkbox_ipad);
      final CheckBox androidCheck = layout.findViewById(R.id.checkbox_android);
      final CheckBox noneCheck = layout.findViewById(R.id.checkbox_none);

      final View.OnClickListener checkboxClickedListener = new View.OnClickListener() {
         @Override  public final void onClick(View view) {
            CheckBox clicked_checkbox = (CheckBox) view;

            if (clicked_checkbox.isChecked()) {

               // The box's child position is used as both slot and value, so a box at position 2
               // sets devicesOwnIndex[2] to 2.
               SurveyAnswers.getInstance().devicesOwnIndex[checkboxGroup.indexOfChild(clicked_checkbox)] = checkboxGroup.indexOfChild(clicked_checkbox);

               // setChecked does not fire an OnClickListener, so each box cleared here must also
               // have its slot reset by hand, or the array would keep stale selections.
               if (view.getId() == noneCheck.getId()) {
                  iphoneCheck.setChecked(false);
                  SurveyAnswers.getInstance().devicesOwnIndex[checkboxGroup.indexOfChild(iphoneCheck)] = -1;
                  ipadCheck.setChecked(false);
                  SurveyAnswers.getInstance().devicesOwnIndex[checkboxGroup.indexOfChild(ipadCheck)] = -1;
                  androidCheck.setChecked(false);
                  SurveyAnswers.getInstance().devicesOwnIndex[checkboxGroup.indexOfChild(androidCheck)] = -1;
               } else {
                  // Checking any device clears none, so none and the devices are never checked
                  // together.
                  noneCheck.setChecked(false);
                  SurveyAnswers.getInstance().devicesOwnIndex[checkboxGroup.indexOfChild(noneCheck)] = -1;
               }


            } else {
               SurveyAnswers.getInstance().devicesOwnIndex[checkboxGroup.indexOfChild(clicked_checkbox)] = -1;
            }

            // Continue is recomputed from every box after each click rather than tracked
            // incrementally, so it stays correct after the cascading unchecks above.
            continueButton.setEnabled(false);
            for (int i = 0; i < checkboxGroup.getChildCount(); i++) {
               if (((CheckBox) checkboxGroup.getChildAt(i)).isChecked()) {
                  continueButton.setEnabled(true);
               }
            }
         }
      };

      continueButton.setEnabled(false);
      // Each child of the group is cast to CheckBox and labelled with answers.get(i), so the
      // container must hold only checkboxes, and no more of them than the resource has entries or
      // devicesOwnIndex has slots.
      for (int i = 0; i < checkboxGroup.getChildCount(); i++) {
         CheckBox checkBox = (CheckBox) checkboxGroup.getChildAt(i);
         checkBox.setText(answers.get(i));
         checkBox.setOnClickListener(checkboxClickedListener);
         // Restores earlier answers from the singleton; setChecked here does not invoke the click
         // listener, so the array is not rewritten.
         if (SurveyAnswers.getInstance().devicesOwnIndex[i] == i) {
            checkBox.setChecked(true);
            continueButton.setEnabled(true);
         } else {
            checkBox.setChecked(false);
         }
      }

      return layout;
   }

}
