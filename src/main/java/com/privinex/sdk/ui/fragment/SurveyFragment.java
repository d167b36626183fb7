/*
 * Base class holding the state every questionnaire step shares. Steps read their index and
 * questions from the arguments and report navigation to the host through Listener.
 */
package com.privinex.sdk.ui.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.privinex.sdk.util.IoUtils;

import java.util.List;

/**
 * One step of the profile questionnaire. The hosting activity implements Listener and moves to
 * the step before or after when told.
 */
public class SurveyFragment extends Fragment {

    /**
     * The host's side of the questionnaire.
     */
    public interface Listener {
        /**
         * index is the calling step's own number; MarketResearchActivity then shows index + 1 or
         * index - 1.
         */
        void onNext(int index);

        void onPrevious(int index);
    }

    /**
     * The step's place in the questionnaire, from the "index" argument.
     */
    int index;
    /**
     * Heading of a step, with the step's number.
     */
    String questionNumberFormat = "Question %d";
    int questionIndex;
    String question;
    List<String> answers;
    /**
     * Built per instance from the runtime subclass's name, so each step logs under its own tag.
     */
    final String tag = IoUtils.makeLogTag(getClass().getSimpleName());
    Listener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the host activity does not implement Listener.
        listener = (Listener) context;
    }
}
