/*
 * Runs an email support form in which the subject spinner decides which sections are shown. Under
 * one subject, a yes/no radio pair reveals either the offer name and completion date fields or the
 * unable text. The send button validates the visible fields, then posts a ContactForm through
 * SurveyAnswers. State lives in the view fields bound in onCreateView and in the calendar holding
 * the chosen date. A 201 reply shows a confirmation dialog and resets the form.
 */
package com.privinex.sdk.ui.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.privinex.sdk.R2;
import com.privinex.sdk.rest.SurveyAnswers;
import com.privinex.sdk.rest.callback.ResponseCallback;
import com.privinex.sdk.rest.form.ContactForm;
import com.privinex.sdk.rest.response.ADProfileResponse;
import com.privinex.sdk.util.IoUtils;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Email support fragment
 */
public final class SupportFragment extends Fragment
        implements AdapterView.OnItemSelectedListener {
    Spinner subjectSpinner;
    public EditText nameInput;
    EditText messageInput, emailInput, offerNameInput;
    Button offerDateButton;
    /**
     * Holds the completion date picked in the dialog; it starts at the current time, and only
     * year, month and day are replaced, so the picker opens on today until a date is chosen.
     */
    Calendar calendar = Calendar.getInstance();

    /**
     * Colors for the send button as strings for Color.parseColor; when null the layout's own
     * colors stay. It is read at view creation, on each touch and each time the button is shown
     * again.
     */
    public ADProfileResponse.Customization customization;

    private RadioButton yesRadioButton, noRadioButton;
    private ViewGroup hours24Root;
    private TextInputLayout messageLayout, offerNameLayout;
    private TextView unableText, completedDateLabel;
    private Button sendButton;

    private final String tag = IoUtils.makeLogTag(getClass().getSimpleName());

    public static SupportFragment newInstance() {
        return new SupportFragment();
    }

    /**
     * Inflates the form, binds every view field and wires the listeners; all later callbacks read
     * these fields, so none of them may run before this method returns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        View view = inflater.inflate(R2.layout.adscend_fragment_support, container, false);

        nameInput = (EditText) view.findViewById(R2.id.fragment_support_name_input);
        emailInput = (EditText) view.findViewById(R2.id.fragment_support_email_input);
        messageInput = (EditText) view.findViewById(R2.id.fragment_support_message_input);
        messageLayout = (TextInputLayout) view.findViewById(R2.id.fragment_support_message_layout);

        hours24Root = (ViewGroup) view.findViewById(R2.id.fragment_support_24hrs_root);

        yesRadioButton = (RadioButton) view.findViewById(R2.id.fragment_support_yes_radiobtn);
        noRadioButton = (RadioButton) view.findViewById(R2.id.fragment_support_no_radiobtn);

        unableText = (TextView) view.findViewById(R2.id.fragment_support_unable_text);
        offerNameLayout = (TextInputLayout) view.findViewById(R2.id.fragment_support_offername_layout);
        offerNameInput = (EditText) view.findViewById(R2.id.fragment_support_offername_input);
        completedDateLabel = (TextView) view.findViewById(R2.id.fragment_support_what_date_completed);

        subjectSpinner = (Spinner) view.findViewById(R2.id.fragment_support_subject_spinner);
        // The spinner reports its initial selection once laid out, so onItemSelected also runs for
        // position 0 at startup and hides every optional section.
        subjectSpinner.setOnItemSelectedListener(this);
        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(getActivity(),
                R2.array.support_subjects, android.R.layout.simple_spinner_dropdown_item);

        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        subjectSpinner.setAdapter(spinnerAdapter);

        sendButton = (Button) view.findViewById(R2.id.fragment_support_send_btn);

        // The static color is the button's resting background; Color.parseColor takes forms such
        // as "#RRGGBB" or "#AARRGGBB".
        if (customization != null) {
            sendButton.setBackgroundColor(Color.parseColor(customization.general_button_support_email_send_static));
        }

        // Tints the background with the pressed color while a finger or pointer button is down or
        // moving, and removes the tint on release or cancel; with no customization nothing
        // changes.
        sendButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (customization != null) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_BUTTON_PRESS:
                            v.getBackground().setColorFilter(Color.parseColor(customization.general_button_support_email_send_on_press), PorterDuff.Mode.SRC_ATOP);
                            v.invalidate();
                            break;
                        case MotionEvent.ACTION_DOWN:
                            v.getBackground().setColorFilter(Color.parseColor(customization.general_button_support_email_send_on_press), PorterDuff.Mode.SRC_ATOP);
                            v.invalidate();
                            break;
                        case MotionEvent.ACTION_UP:
                            v.getBackground().clearColorFilter();
                            v.invalidate();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            v.getBackground().setColorFilter(Color.parseColor(customization.general_button_support_email_send_on_press), PorterDuff.Mode.SRC_ATOP);
                            v.invalidate();
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            v.getBackground().clearColorFilter();
                            v.invalidate();
                            break;
                    }
                }
                // Returning false leaves the event unconsumed, so the button still handles it and
                // the click listener below fires.
                return false;
            }
        });
        // Sends only after validateSupportForm passes. It reads offerDateButton, which is bound
        // further down in onCreateView; that works because clicks arrive only after that method
        // returns.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!validateSupportForm()) {
                    return;
                }
                ContactForm form = new ContactForm();
                form.name = nameInput.getText().toString();
                // The subject goes out as the spinner index in text, so the third entry is sent as
                // "2", not as its label.
                form.subject = "" + subjectSpinner.getSelectedItemPosition();
                form.email = emailInput.getText().toString();
                form.message = messageInput.getText().toString();
                // Offer title and completion date are sent only while their fields are shown,
                // which happens after the yes radio button; otherwise they are sent as null.
                if (offerNameLayout.getVisibility() == View.VISIBLE) {
                    form.offerTitle = offerNameInput.getText().toString();
                } else {
                    form.offerTitle = null;
                }
                if (offerDateButton.getVisibility() == View.VISIBLE) {
                    // The sent copy puts a four-digit year first, then month and day padded to two
                    // digits, while the button shows month/day/two-digit year; Locale.US keeps the
                    // digits fixed whatever the device locale.
                    form.completedAt = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
                    Log.d(tag, "completed at: " + form.completedAt);
                } else {
                    form.completedAt = null;
                }

                Log.d(tag, "SENT: " + form.toString());

                // The publisher and adwall IDs are whatever the static fields on SurveyAnswers
                // hold at click time.
                SurveyAnswers.getInstance().sendContactForm(form, SurveyAnswers.publisherId, SurveyAnswers.adwallId, new ResponseCallback() {
                    @Override
                    public void onSuccess(int code, Object object) {
                        // A reply that comes after the user left the screen finds no view to reset.
                        if (!isAdded()) {
                            return;
                        }
                        // Only 201 Created counts as sent; any other success code leaves the form
                        // and dialogs as they were.
                        if (code == HttpURLConnection.HTTP_CREATED) {
                            showSentDialog();
                            nameInput.setText("");
                            emailInput.setText("");
                            messageInput.setText("");
                            offerNameInput.setText("");
                            // Restoring the date_completed text matters: validateSupportForm reads
                            // that text as "no date chosen", so the next send again demands a
                            // date.
                            offerDateButton.setText(getResources().getString(R2.string.date_completed));
                            offerDateButton.setTextColor(getResources().getColor(android.R.color.black));

                            RadioGroup radioGroup = (RadioGroup) getView().findViewById(R2.id.fragment_support_radiogroup);
                            radioGroup.clearCheck();

                            // Going back to index 0 fires onItemSelected when the index changes,
                            // which hides the optional sections again.
                            subjectSpinner.setSelection(0);
                        }
                    }

                    @Override
                    public void onFailure(int code, Object object) {
                        if (!isAdded()) {
                            return;
                        }
                        showFailedDialog();
                        Log.d(tag, "Message sending failed: onFailure()");
                    }
                });
            }
        });

        offerDateButton = (Button) view.findViewById(R2.id.fragment_support_offer_date);
        // Turns off any text transformation, such as a theme's all-caps, so the chosen date and
        // the prompt show exactly as set.
        offerDateButton.setTransformationMethod(null);

        offerDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(
                        getActivity(),
                        R2.style.ADDialogTheme,
                        dateSetListener,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)
                ).show();
            }
        });

        // Shared by both radio buttons. Yes shows the message, offer name, date and send controls
        // and hides the unable text; no does the reverse and hides send, so that path cannot
        // submit. A click that leaves the button unchecked changes nothing.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean checked = ((RadioButton) view).isChecked();
                if (view.getId() == R2.id.fragment_support_yes_radiobtn && checked) {
                    unableText.setVisibility(View.GONE);
                    sendButton.setVisibility(View.VISIBLE);
                    messageLayout.setVisibility(View.VISIBLE);
                    offerNameLayout.setVisibility(View.VISIBLE);
                    offerDateButton.setVisibility(View.VISIBLE);
                    completedDateLabel.setVisibility(View.VISIBLE);
                    // Focus goes to the date button first; once a date is set, the date listener
                    // moves focus on to the offer name field.
                    offerDateButton.requestFocus();
                    if (customization != null) {
                        sendButton.setBackgroundColor(Color.parseColor(customization.general_button_support_email_send_static));
                    }
                } else if (view.getId() == R2.id.fragment_support_no_radiobtn && checked) {
                    unableText.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.GONE);
                    messageLayout.setVisibility(View.GONE);
                    offerNameLayout.setVisibility(View.GONE);
                    offerDateButton.setVisibility(View.GONE);
                    completedDateLabel.setVisibility(View.GONE);
                }
            }
        };

        yesRadioButton.setOnClickListener(listener);
        noRadioButton.setOnClickListener(listener);

        return view;
    }

    /**
     * Making the field focusable in touch mode lets requestFocus succeed while the user is
     * touching the screen; SHOW_IMPLICIT then asks for the soft keyboard without forcing it.
     */
    public void showKeyboard(EditText editText) {
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Stores the picked date in calendar and shows it on the button in black, replacing any red
     * prompt set by validation, then moves to the offer name field.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy", Locale.US);
            calendar.set(Calendar.YEAR, year);
            // monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged; the button
            // still shows the usual month, e.g. 0 displays as 01.
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            offerDateButton.setText(sdf.format(calendar.getTime()));
            offerDateButton.setTextColor(getResources().getColor(android.R.color.black));

            showKeyboard(offerNameInput);
        }
    };

    /**
     * Resets the form for a new subject by clearing the radio choice and hiding every optional
     * section and error, then reveals only what the index needs. Index 1 shows the yes/no question
     * alone; indexes 2 and 3 show the message box and send button; any other index, 0 included,
     * leaves everything hidden.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        RadioGroup radioGroup = (RadioGroup) getView().findViewById(R2.id.fragment_support_radiogroup);
        radioGroup.clearCheck();
        offerNameLayout.setVisibility(View.GONE);
        sendButton.setVisibility(View.GONE);
        unableText.setVisibility(View.GONE);
        hours24Root.setVisibility(View.GONE);
        messageLayout.setVisibility(View.GONE);
        offerDateButton.setVisibility(View.GONE);
        completedDateLabel.setVisibility(View.GONE);

        messageLayout.setErrorEnabled(false);
        offerNameLayout.setErrorEnabled(false);

        if (position == 1) {
            messageLayout.setVisibility(View.GONE);
            hours24Root.setVisibility(View.VISIBLE);
        } else if (position == 2 || position == 3) {
            messageLayout.setVisibility(View.VISIBLE);
            hours24Root.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
            if (customization != null) {
                sendButton.setBackgroundColor(Color.parseColor(customization.general_button_support_email_send_static));
            }

            showKeyboard(messageInput);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Handles clientside validation for support form
     * <p>
     * NOTE: Sets focus on field where errors occur
     * </p>
     *
     * @return true if good for submission
     */
    private boolean validateSupportForm() {
        // Checks run in a fixed order (name, email present, email pattern, date, offer name,
        // message) and stop at the first failure, which gets the error and focus; fields after it
        // keep whatever error state they had.
        TextInputLayout nameLayout = (TextInputLayout) getView().findViewById(R2.id.fragment_support_name_layout);
        if (TextUtils.isEmpty(nameInput.getText().toString())) {
            nameLayout.setErrorEnabled(true);
            nameLayout.setError(getResources().getString(R2.string.name_required));
            showKeyboard(nameInput);
            return false;
        } else {
            nameLayout.setErrorEnabled(false);
        }

        TextInputLayout emailLayout = (TextInputLayout) getView().findViewById(R2.id.fragment_support_email_layout);
        if (TextUtils.isEmpty(emailInput.getText().toString())) {
            emailLayout.setErrorEnabled(true);
            emailLayout.setError(getResources().getString(R2.string.email_required));
            showKeyboard(emailInput);
            return false;
        } else {
            emailLayout.setErrorEnabled(false);
        }

        if (!Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString()).matches()) {
            emailLayout.setErrorEnabled(true);
            emailLayout.setError(getResources().getString(R2.string.valid_email_required));
            showKeyboard(emailInput);
            return false;
        } else {
            emailLayout.setErrorEnabled(false);
        }

        // A date counts as unchosen while the button still shows the date_completed text or the
        // red prompt set here; only the date dialog replaces that text, so the date must be picked
        // through it.
        if (offerDateButton.getVisibility() == View.VISIBLE) {
            String dateText = offerDateButton.getText().toString();

            if (dateText.equals(getResources().getString(R2.string.date_completed))
                    || dateText.equals("Please tap here to select date")) {
                offerDateButton.setText("Please tap here to select date");
                offerDateButton.setTextColor(Color.parseColor("#FF0000"));
                offerDateButton.requestFocus();
                return false;
            }
        }

        // Required only while the offer name field is shown; when it is hidden, its error is
        // cleared instead.
        if (TextUtils.isEmpty(offerNameInput.getText().toString()) && offerNameLayout.getVisibility() == View.VISIBLE) {
            offerNameLayout.setErrorEnabled(true);
            offerNameLayout.setError(getResources().getString(R2.string.offer_name_required));
            showKeyboard(offerNameInput);
            return false;
        } else {
            offerNameLayout.setErrorEnabled(false);
        }

        // Checked whatever its visibility; every path in this class that shows the send button
        // also shows the message layout.
        if (TextUtils.isEmpty(messageInput.getText().toString())) {
            messageLayout.setErrorEnabled(true);
            messageLayout.setError(getResources().getString(R2.string.message_required));
            showKeyboard(messageInput);
            return false;
        } else {
            messageLayout.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Builds the confirmation dialog; its OK button uses SupportSentListener, and the dialog
     * closes on that press.
     */
    private void showSentDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setMessage(R2.string.your_inquiry)
                .setTitle(R2.string.msg_sent);
        builder.setPositiveButton(R2.string.ok,
                new SupportSentListener(this));
        AlertDialog alert = builder.create();
        // Skips showing when the host activity is finishing, so no dialog is attached to an
        // activity that is closing.
        if (!super.getActivity().isFinishing()) {
            alert.show();
        }
    }

    private void showFailedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setMessage(R2.string.check_internet)
                .setTitle(R2.string.no_connection);
        builder.setPositiveButton(R2.string.ok,
                new SupportFailedListener(this));
        AlertDialog alert = builder.create();
        if (!super.getActivity().isFinishing()) {
            alert.show();
        }
    }


}
