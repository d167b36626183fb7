/*
 * Shows an introductory profile step whose single continue button reports this step's index to the
 * inherited listener; it stores no answer of its own.
 */
package com.privinex.sdk.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.privinex.sdk.R;

public class CreateProfileFragment extends SurveyFragment {

   public CreateProfileFragment() {
      super();
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

      View view = inflater.inflate(R.layout.adscend_fragment_create_profile, container, false);
      Button continueButton =  view.findViewById(R.id.adscend_fragment_create_profile_nextbtn);
      continueButton.setOnClickListener(new View.OnClickListener() {
         @Override public final void onClick(View view) {
            listener.onNext(index);
         }
      });

      return view;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Without arguments, index is not set here and keeps the value it already had.
      if (getArguments() != null) {
         index = getArguments().getInt("index");
      }
   }

}
