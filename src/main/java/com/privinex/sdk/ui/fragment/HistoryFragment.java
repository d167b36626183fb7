/*
 * Shows the user's transaction history and lets them file a missing-credits support request for an
 * open offer. onCreateView inflates the layout and starts a HistoryLoader on a new thread, passing
 * a main-looper Handler and a callback that fills the list through TransactionAdapter or shows the
 * empty message. In TransactionAdapter, the support button on an open-offer row either shows a
 * dialog or swaps the history container for the support form, fills the form and records
 * selectedTransaction. The send button runs validateSupportForm, builds a ContactForm from the
 * inputs and selectedTransaction, sends it and shows a dialog for the reply. SupportTextWatcher
 * clears field errors as the user types.
 */
package com.privinex.sdk.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privinex.sdk.R2;
import com.privinex.sdk.util.IoUtils;
import com.privinex.sdk.rest.form.ContactForm;
import com.privinex.sdk.rest.SurveyAnswers;
import com.privinex.sdk.rest.SurveyAnswers.HistoryLoader;
import com.privinex.sdk.rest.model.Transaction;
import com.privinex.sdk.rest.callback.ResponseCallback;
import com.privinex.sdk.ui.OpenOfferView;
import com.privinex.sdk.ui.TransactionView;

import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

/**
 * The click listener registered here belongs to the support send button; list rows set their own
 * listeners on their support buttons.
 */
public final class HistoryFragment extends Fragment implements View.OnClickListener {

    /**
     * Takes no arguments: the ids for the history request are read from static SurveyAnswers
     * fields when the view is created.
     */
    public static HistoryFragment newInstance() {
        return new HistoryFragment();
    }

    final String logTag = IoUtils.makeLogTag(getClass().getSimpleName());

    ListView listView;
    ProgressBar progressBar;
    /**
     * The support form. It and historyContainer are toggled so that one of them is visible, by
     * showHistory, by a row's support button and by the OK button of the sent dialog.
     */
    public RelativeLayout supportContainer;
    RelativeLayout historyContainer;
    TextView emptyMessageView;
    /**
     * Set when the support form is opened from an open-offer row. It supplies the offer fields for
     * the ContactForm, and while it is still null the next opening is the first one, which
     * attaches the text watchers.
     */
    private Transaction selectedTransaction;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R2.layout.adscend_fragment_offer_history, container, false);

        listView = (ListView) view.findViewById(R2.id.fragment_offer_history_list);

        progressBar = (ProgressBar) view
                .findViewById(R2.id.fragment_offer_history_progressbar);

        emptyMessageView = (TextView) view
                .findViewById(R2.id.empty_message_text_view);
        supportContainer = (RelativeLayout) view.findViewById(R2.id.support_container);
        historyContainer = (RelativeLayout) view.findViewById(R2.id.offer_history_container);
        view.findViewById(R2.id.support_send_btn).setOnClickListener(this);
        Log.d(logTag, "onCreateView");
        // The spinner stays visible until one of the two history callbacks hides it.
        progressBar.setVisibility(View.VISIBLE);
        SurveyAnswers api = SurveyAnswers.getInstance();
        ResponseCallback historyListener = new ResponseCallback() {
            @Override
            public final void onSuccess(int statusCode, Object response) {
                // getContext() is null once the fragment is detached, so a reply that arrives
                // after the user has left is dropped and never touches the old views.
                if (getContext() != null) {
                    List<Transaction> transactions = (List<Transaction>) response;
                    // A null or empty list sets no adapter: the list is hidden and
                    // emptyMessageView is shown in its place.
                    if (transactions != null && transactions.size() > 0) {
                        listView.setAdapter(new TransactionAdapter(getContext(), transactions));
                    } else {
                        listView.setVisibility(View.GONE);
                        emptyMessageView.setVisibility(View.VISIBLE);
                    }
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }


            @Override
            public final void onFailure(int statusCode, Object response) {
                Log.d(logTag, "loadTransactionHistory onFailure()");
                // On failure only the spinner is hidden, so the list stays empty and no message is
                // shown.
                if (getContext() != null) {
                    progressBar.setVisibility(View.INVISIBLE);

                }
            }
        };
        // HistoryLoader runs on the new thread, while its callbacks change views, which Android
        // allows only on the main thread; the Handler on the main looper is passed along for that.
        Handler handler = new Handler(Looper.getMainLooper());
        // the transaction history is loaded on a worker thread
        new Thread(new HistoryLoader(api, SurveyAnswers.publisherId, SurveyAnswers.adwallId, SurveyAnswers.subId,
                handler, historyListener)).start();
        return view;
    }

    @Override
    public final void onClick(View v) {
        // validateSupportForm stops at the first bad field, shows the error on it and focuses it,
        // so nothing is sent until every check passes.
        if (v.getId() == R2.id.support_send_btn) {
            if (validateSupportForm()) {
                progressBar.setVisibility(View.VISIBLE);
                EditText supportNameInput = (EditText) getView().findViewById(R2.id.support_name_input);
                EditText supportEmailInput = (EditText) getView().findViewById(R2.id.support_email_input);
                EditText supportMessageInput = (EditText) getView().findViewById(R2.id.support_message_input);
                // An empty message is sent as the two-character text '' rather than as an empty
                // string.
                String comment = supportMessageInput.getText().toString().isEmpty() ? "''" : supportMessageInput.getText().toString();
                ContactForm form = new ContactForm();
                form.name = supportNameInput.getText().toString();
                form.email = supportEmailInput.getText().toString();
                // Every request from this form uses the same fixed subject.
                form.subject = "missingcredits";
                form.message = comment;
                // The offer fields come from the row whose support button last opened this form.
                form.offerTitle = selectedTransaction.offerName;
                form.offerId = selectedTransaction.offerId;
                form.clickId = selectedTransaction.clickId;
                form.completedAt = selectedTransaction.timestamp;
                Log.d(logTag, "SENT: " + form.toString());
                SurveyAnswers.getInstance().sendSupportTicket(form, SurveyAnswers.publisherId, SurveyAnswers.adwallId, new ResponseCallback() {

                    @Override
                    public final void onSuccess(int statusCode, Object response) {
                        // The user may have left the screen before the reply came.
                        if (!isAdded())
                            return;
                        // Only 201 Created is handled in this callback; any other status leaves
                        // the spinner as it is and shows no dialog.
                        if (statusCode == HttpURLConnection.HTTP_CREATED) {
                            progressBar.setVisibility(View.INVISIBLE);
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                            String type = getString(R2.string.success);
                            if (type.contentEquals(getString(R2.string.failure))) {
                                alertDialog.setMessage(R2.string.requesting_support_ticket_has_failed).setTitle(R2.string.failure);
                                alertDialog.setPositiveButton(R2.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                            } else if (type.contentEquals(getString(R2.string.success))) {
                                // The OK button of the sent dialog closes the form and returns to
                                // the history list.
                                alertDialog.setMessage(R2.string.your_inquiry).setTitle(R2.string.msg_sent);
                                alertDialog.setPositiveButton(R2.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                        supportContainer.setVisibility(View.GONE);
                                        historyContainer.setVisibility(View.VISIBLE);
                                    }
                                });
                            } else if (type.contentEquals(getString(R2.string.incomplete_offer))) {
                                alertDialog.setMessage(R2.string.some_offers_take_longer);

                                alertDialog.setPositiveButton(
                                        R2.string.return_to_history,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public final void onClick(DialogInterface dialog, int which) {
                                            }
                                        });
                            }
                            AlertDialog oDialog = alertDialog.create();
                            // A dialog is not shown while the activity is finishing, because a
                            // window shown over a closing activity can fail.
                            if (!getActivity().isFinishing())
                                oDialog.show();
                        }
                    }

                    @Override
                    public final void onFailure(int statusCode, Object response) {
                        // The same detach guard as in onSuccess, so getActivity() and getString()
                        // below have an attached fragment.
                        if (!isAdded())
                            return;
                        progressBar.setVisibility(View.INVISIBLE);
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                        // type equals the failure text, so the first branch matches and builds the
                        // failure dialog, whose OK button just closes it.
                        String type = getString(R2.string.failure);
                        if (type.contentEquals(getString(R2.string.failure))) {
                            alertDialog.setMessage(R2.string.requesting_support_ticket_has_failed).setTitle(R2.string.failure);
                            alertDialog.setPositiveButton(R2.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                }
                            });
                        } else if (type.contentEquals(getString(R2.string.success))) {
                            alertDialog.setMessage(R2.string.your_inquiry).setTitle(R2.string.msg_sent);
                            alertDialog.setPositiveButton(R2.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    supportContainer.setVisibility(View.GONE);
                                    historyContainer.setVisibility(View.VISIBLE);
                                }
                            });
                        } else if (type.contentEquals(getString(R2.string.incomplete_offer))) {
                            alertDialog.setMessage(R2.string.some_offers_take_longer);
                            alertDialog.setPositiveButton(
                                    R2.string.return_to_history,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public final void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                        }
                        AlertDialog oDialog = alertDialog.create();
                        if (!getActivity().isFinishing())
                            oDialog.show();
                        Log.d(logTag, "Message sending failed: onFailure()");
                    }
                });

            }
        }
    }

    /**
     * Switches back from the support form to the list. It clears neither the form inputs nor
     * selectedTransaction.
     */
    public final void showHistory() {
        historyContainer.setVisibility(View.VISIBLE);
        supportContainer.setVisibility(View.GONE);
    }

    /**
     * Checks, in order: the name is present, the email is present, the email has a valid format,
     * and the message is at most 200 characters. It returns false at the first check that fails,
     * after setting that layout's error and focusing its field. Each check that passes clears its
     * layout's error.
     */
    private boolean validateSupportForm() {

        TextInputLayout inputLayoutName = (TextInputLayout)

                getView().findViewById(R2.id.fragment_support_name_layout);

        EditText supportNameInput = (EditText)

                getView().findViewById(R2.id.support_name_input);

        EditText supportEmailInput = (EditText)

                getView().findViewById(R2.id.support_email_input);
        EditText supportMessageInput = (EditText)

                getView().findViewById(R2.id.support_message_input);
        try {
            if (TextUtils.isEmpty(supportNameInput.getText().toString())) {

                inputLayoutName.setErrorEnabled(true);
                inputLayoutName.setError(getResources().getString(R2.string.name_required));
                focusEditText(supportNameInput);
                return false;
            } else {
                inputLayoutName.setErrorEnabled(false);
            }

            TextInputLayout inputLayoutEmail = (TextInputLayout)

                    getView().findViewById(R2.id.fragment_support_email_layout);

            if (TextUtils.isEmpty(supportEmailInput.getText().toString())) {

                inputLayoutEmail.setErrorEnabled(true);
                inputLayoutEmail.setError(getResources().getString(R2.string.email_required));
                focusEditText(supportEmailInput);
                return false;
            } else {
                inputLayoutEmail.setErrorEnabled(false);
            }

            if (!Patterns.EMAIL_ADDRESS.matcher(supportEmailInput.getText().toString()).matches()) {
                inputLayoutEmail.setErrorEnabled(true);
                inputLayoutEmail.setError(getResources().getString(R2.string.valid_email_required));
                focusEditText(supportEmailInput);
                return false;
            } else {
                inputLayoutEmail.setErrorEnabled(false);
            }

            TextInputLayout inputLayoutMessage = (TextInputLayout)

                    getView().findViewById(R2.id.fragment_support_message_layout);

            // A message of 200 characters passes and one of 201 fails. An empty message passes,
            // and onClick then sends it as ''.
            if (supportMessageInput.getText().toString().length() > 200) {
                inputLayoutMessage.setErrorEnabled(true);
                inputLayoutMessage.setError(getResources().getString(R2.string.comments_should_not_be_greater));
                focusEditText(supportMessageInput);
                return false;
            } else {
                inputLayoutMessage.setErrorEnabled(false);
            }
        } catch (Exception exp) {
            // An exception is only logged, and the method then goes on to return true.
            Log.d(logTag, String.valueOf(exp));
        }

        return true;
    }

    /**
     * Used when a check fails: takes focus and asks the input method to show the keyboard for the
     * field.
     */
    private void focusEditText(EditText view) {
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Called by SupportTextWatcher after an edit. If the view takes focus, the window's soft-input
     * mode is set so that the keyboard stays visible.
     */
    private void focusView(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(
                    LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Draws two kinds of row. A row whose clickId is non-empty is type 1, an OpenOfferView with a
     * support button; any other row is type 0, a TransactionView. Recycled views carry the tag
     * "completed_offer" or "open_offer" to record which kind they are.
     */
    final class TransactionAdapter extends ArrayAdapter<Transaction> {

        List<Transaction> transactions;

        public TransactionAdapter(Context context, List<Transaction> data) {
            // Resource id 0 is passed because getView inflates its own row layouts.
            super(context, 0, data);
            this.transactions = data;
        }


        @Override
        public final View getView(final int position,
                                  View convertView, final ViewGroup parent) {
            // The row type comes from getItemViewType, which reads the transaction's clickId.
            int type = getItemViewType(position);
            switch (type) {
                case 0:
                    try {

                        TransactionView view = (TransactionView) convertView;
                        if (convertView != null && convertView.getTag().equals("open_offer")) {
                            convertView = null;
                        }
                        if (view == null) {
                            view = (TransactionView) (LayoutInflater.from(getContext())
                                    .inflate(R2.layout.adscend_list_item_transaction, parent, false));
                        }
                        view.setModel(getItem(position));
                        convertView = view;
                        // The tag is set after binding so that a later reuse can tell this view is
                        // a completed-offer row.
                        convertView.setTag("completed_offer");
                    } catch (ClassCastException ex) {
                        // When the cast fails, the exception is logged and getView then returns
                        // convertView as it stood.
                        Log.d("HistoryFragment", "Class cast exception" + ex);
                    }
                    break;
                case 1:
                    try {
                        OpenOfferView view = (OpenOfferView) convertView;
                        if (convertView != null && convertView.getTag().equals("completed_offer")) {
                            convertView = null;
                        }
                        final Transaction model = getItem(position);
                        if (view == null) {
                            view = (OpenOfferView) (LayoutInflater.from(getContext())
                                    .inflate(R2.layout.adscend_list_item_open_offer, parent, false));
                        }
                        view.setModel(model);
                        // A new listener is set on each bind, so a recycled view's button acts for
                        // the position it currently shows.
                        view.supportButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View v) {
                                // The transaction is looked up again when the button is clicked,
                                // by the position captured at bind time.
                                Transaction transactionModel = getItem(position);
                                // A transaction under 24 hours only shows the dialog saying that
                                // some offers take longer; one of 24 hours or more opens the
                                // support form. Example: hours 23 gives the dialog, and 24 opens
                                // the form.
                                if (transactionModel.hours < 24) {
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                                    String type = getString(R2.string.incomplete_offer);
                                    if (type.contentEquals(getString(R2.string.failure))) {
                                        alertDialog.setMessage(R2.string.requesting_support_ticket_has_failed).setTitle(R2.string.failure);
                                        alertDialog.setPositiveButton(R2.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public final void onClick(DialogInterface dialog, int which) {
                                            }
                                        });
                                    } else if (type.contentEquals(getString(R2.string.success))) {
                                        alertDialog.setMessage(R2.string.your_inquiry).setTitle(R2.string.msg_sent);
                                        alertDialog.setPositiveButton(R2.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public final void onClick(DialogInterface dialog, int which) {
                                                supportContainer.setVisibility(View.GONE);
                                                historyContainer.setVisibility(View.VISIBLE);
                                            }
                                        });
                                    } else if (type.contentEquals(getString(R2.string.incomplete_offer))) {
                                        alertDialog.setMessage(R2.string.some_offers_take_longer);

                                        alertDialog.setPositiveButton(
                                                R2.string.return_to_history,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public final void onClick(DialogInterface dialog, int which) {
                                                    }
                                                });
                                    }
                                    AlertDialog oDialog = alertDialog.create();
                                    if (!getActivity().isFinishing())
                                        oDialog.show();
                                } else {
                                    // Hides the list, shows the support form and fills its offer
                                    // details from this row.
                                    supportContainer.setVisibility(View.VISIBLE);
                                    historyContainer.setVisibility(View.GONE);
                                    TextView offerDescription = (TextView) HistoryFragment.this.getView().findViewById(R2.id.incomplete_offer_description);
                                    TextView offerPayout = (TextView) HistoryFragment.this.getView().findViewById(R2.id.incomplete_offer_transaction_payout);
                                    TextView offerDate = (TextView) HistoryFragment.this.getView().findViewById(R2.id.open_offer_incomplete_transaction_date);
                                    TextView offerNameText = (TextView) HistoryFragment.this.getView().findViewById(R2.id.incomplete_offer_name);
                                    EditText supportMessageInput = (EditText) HistoryFragment.this.getView().findViewById(R2.id.support_message_input);
                                    EditText supportEmailInput = (EditText) HistoryFragment.this.getView().findViewById(R2.id.support_email_input);
                                    EditText supportNameInput = (EditText) HistoryFragment.this.getView().findViewById(R2.id.support_name_input);
                                    offerDescription.setText(transactionModel.getDescription());
                                    offerNameText.setText(transactionModel.getOfferName());
                                    // The inputs are emptied on each opening, so text from an
                                    // earlier request is not carried over.
                                    supportMessageInput.setText("");
                                    supportEmailInput.setText("");
                                    supportNameInput.setText("");

                                    supportEmailInput.clearFocus();
                                    supportMessageInput.clearFocus();
                                    supportNameInput.clearFocus();

                                    // The watchers stay on the fields, so they are added the first time only.
                                    if (selectedTransaction == null) {
                                        supportNameInput.addTextChangedListener(new SupportTextWatcher(supportNameInput));
                                        supportEmailInput.addTextChangedListener(new SupportTextWatcher(supportEmailInput));
                                        supportMessageInput.addTextChangedListener(new SupportTextWatcher(supportMessageInput));
                                    }

                                    TextInputLayout emailLayout = (TextInputLayout) HistoryFragment.this.getView().findViewById(R2.id.fragment_support_email_layout);
                                    TextInputLayout nameLayout = (TextInputLayout) HistoryFragment.this.getView().findViewById(R2.id.fragment_support_name_layout);
                                    // Only the name and email errors are reset here; the message
                                    // layout keeps any error it already shows.
                                    emailLayout.setErrorEnabled(false);
                                    nameLayout.setErrorEnabled(false);

                                    // Uses a US-locale format with ',' for grouping. Example: a
                                    // currencyAdjustment of "1234.5" is shown as "+1,234.5".
                                    DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
                                    DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();

                                    symbols.setGroupingSeparator(',');
                                    formatter.setDecimalFormatSymbols(symbols);

                                    offerPayout.setText("+" + formatter.format(Double.parseDouble(transactionModel.currencyAdjustment)));
                                    // The date is shown with a 24-hour clock ("HH").
                                    offerDate.setText(IoUtils.formatDate(transactionModel.timestamp, "MM/dd/yyyy HH:mm:ss"));
                                    // Set last, after the null check above, so the watchers are
                                    // attached on the first opening only and onClick can read this
                                    // offer later.
                                    selectedTransaction = transactionModel;

                                }
                            }
                        });
                        convertView = view;
                        convertView.setTag("open_offer");
                    } catch (ClassCastException ex) {
                        Log.d("HistoryFragment", "Class cast exception" + ex);
                    }
            }

            return convertView;
        }

        @Override
        public final int getViewTypeCount() {
            // Has to match the two values that getItemViewType returns, 0 and 1, so that recycled
            // views are handed to rows of the same type.
            return 2;
        }

        @Override
        public final int getItemViewType(int pos) {
            // Example: a clickId of "abc" gives 1, an open offer; a null or "" clickId gives 0.
            String clickId = transactions.get(pos).clickId;
            return (clickId != null && !clickId.isEmpty()) ? 1 : 0;
        }
    }

    /**
     * One instance is attached to each support input. afterTextChanged branches on the id of the
     * view it watches.
     */
    final class SupportTextWatcher implements TextWatcher {

        private View view;

        private SupportTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.d("", "");
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.d("", "");
        }

        @Override
        public final void afterTextChanged(Editable s) {
            // Editing the name clears its error without running the whole form check.
            if (this.view.getId() == R2.id.support_name_input) {
                TextInputLayout inputLayoutName = (TextInputLayout) getView().findViewById(R2.id.fragment_support_name_layout);

                EditText supportNameInput = (EditText) getView().findViewById(R2.id.support_name_input);
                inputLayoutName.setErrorEnabled(false);
                focusView(supportNameInput);
            } else if (this.view.getId() == R2.id.support_message_input) {
                TextInputLayout inputLayoutMessage = (TextInputLayout) getView().findViewById(R2.id.fragment_support_message_layout);

                EditText supportMsgInput = (EditText) getView().findViewById(R2.id.support_message_input);
                // An edit to the message or the email re-validates the whole form. It can
                // therefore show an error on an earlier empty field and move focus there, and it
                // clears this field's error only when every check passes.
                if (validateSupportForm()) {
                    inputLayoutMessage.setErrorEnabled(false);
                    focusView(supportMsgInput);
                }
            } else if (this.view.getId() == R2.id.support_email_input) {
                TextInputLayout inputLayoutEmail = (TextInputLayout) getView().findViewById(R2.id.fragment_support_email_layout);

                EditText supportEmailInput = (EditText) getView().findViewById(R2.id.support_email_input);
                if (validateSupportForm()) {
                    inputLayoutEmail.setErrorEnabled(false);
                    focusView(supportEmailInput);
                }
            }
        }
    }
}
