/*
 * Shows a single-choice survey step about current employment, where the answer is picked in a
 * separate AnswersListActivity rather than inline. The fragment launches that activity with the
 * answer list, the question text and the current choice. It then receives the picked position in
 * onActivityResult and stores it in SurveyAnswers.currentEmploymentIndex, where -1 means
 * unanswered. That stored index sets the button label, and whether continue starts disabled, each
 * time the view is rebuilt.
 */
package com.privinex.sdk.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.privinex.sdk.R;
import com.privinex.sdk.rest.SurveyAnswers;
import com.privinex.sdk.ui.AnswersListActivity;

import java.util.ArrayList;
import java.util.Arrays;

public class EmploymentFragment extends SurveyFragment {

   private Button continueButton;
   private Button answerButton;

   public EmploymentFragment() {
      super();
      // Selects which entry of the questions_list argument supplies this step's question; onCreate
      // reads position 4 of that list.
      this.questionIndex = 4;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if (getArguments() != null) {
         index = getArguments().getInt("index");
         String[] answers_array = getResources().getStringArray(R.array.survey_profile_current_employment);
         answers = new ArrayList<>(Arrays.asList(answers_array));
         // When any arguments are passed, questions_list must exist and hold at least five
         // entries, or this line throws.
         question = getArguments().getStringArrayList("questions_list").get(questionIndex);
      }
   }

   @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View layout = inflater.inflate(R.layout.adscend_fragment_current_employment, container, false);
      TextView questionnumber_textview = layout.findViewById(R.id.adscend_fragment_current_employment_questionno);
      questionnumber_textview.setText(String.format(questionNumberFormat, index - 1));

      TextView question_textview = layout.findViewById(R.id.adscend_fragment_current_employment_question);
      question_textview.setText(question);

      continueButton = layout.findViewById(R.id.adscend_fragment_current_employment_continuebtn);
      continueButton.setOnClickListener(new Button.OnClickListener() {
         @Override public final void onClick(View view) {
            listener.onNext(index);
         }
      });

      Button previousButton = layout.findViewById(R.id.adscend_fragment_current_employment_previousbtn);
      previousButton.setOnClickListener(new Button.OnClickListener() {
         @Override public final void onClick(View view) {
            listener.onPrevious(index);
         }
      });

      answerButton = layout.findViewById(R.id.adscend_fragment_current_employment_answerbtn);
      answerButton.setOnClickListener(new Button.OnClickListener() {
         @Override public final void onClick(View view) {
            Intent intent = new Intent(getContext(), AnswersListActivity.class);
            intent.putStringArrayListExtra("data_source", new ArrayList<>(answers));
            intent.putExtra("question", question);
            intent.putExtra("selected_answer", SurveyAnswers.getInstance().currentEmploymentIndex);
            // Calling the fragment's own startActivityForResult routes the result to this
            // fragment's onActivityResult, which checks for request code 50.
            startActivityForResult(intent, 50);
         }
      });

      // With no stored answer, continue is disabled and the answer button keeps its default text
      // in a grey colour; a stored answer only sets the label.
      if (SurveyAnswers.getInstance().currentEmploymentIndex != -1) {
         answerButton.setText(answers.get(SurveyAnswers.getInstance().currentEmploymentIndex));
      } else {
         continueButton.setEnabled(false);
         answerButton.setTextColor(ContextCompat.getColor(getContext(), R.color.light_text_color));
      }

      return layout;
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Both branches require request code 50, so results for any other request are ignored here.
      if (requestCode == 50 && resultCode == Activity.RESULT_OK) {
         // The picked position indexes the same list sent as data_source; a missing extra reads as
         // 0 and selects the first answer.
         int picked_index = data.getExtras().getInt("selected_answer");
         answerButton.setText(answers.get(picked_index));
         SurveyAnswers.getInstance().currentEmploymentIndex = picked_index;
         continueButton.setEnabled(true);
         answerButton.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
         Log.d(tag, "user made a choice: " + picked_index);
      } else if (requestCode == 50 && resultCode == Activity.RESULT_CANCELED) {
         Log.d(tag, "User did not choose anything");
      }
   }
}
