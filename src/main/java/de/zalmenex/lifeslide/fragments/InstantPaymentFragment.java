/*
 * Builds and runs a payout screen: it shows the available balance, a payout history list, amount
 * and method pickers and an email field, and it sends payout requests. `onCreateView` inflates the
 * layout and wires every widget. The spinner listeners write the `amount` and `method` fields, and
 * the pay button reads them and posts them with the email text. `loadData` sends four requests
 * from a background thread and pushes each result onto the UI thread. `onResume` and a successful
 * payout call it again, and the hosting activity is cast to `ResultCallbacks` and
 * `ShowcaseCallbacks`, so it must implement both.
 */
package de.zalmenex.lifeslide.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.robinhood.ticker.TickerView;

import de.zalmenex.lifeslide.R;
import de.zalmenex.lifeslide.activities.MainActivity;
import de.zalmenex.lifeslide.activities.callbacks.ResultCallbacks;
import de.zalmenex.lifeslide.activities.callbacks.ShowcaseCallbacks;
import de.zalmenex.lifeslide.adapters.ObjectAdapters.My;
import de.zalmenex.lifeslide.adapters.ObjectAdapters.Payout;
import de.zalmenex.lifeslide.adapters.PayoutAdapter;
import de.zalmenex.lifeslide.core.DisplayUtils;
import de.zalmenex.lifeslide.core.ToastHelper;

import http.ApiClient;
import http.ApiResponse;
import http.callbacks.ResponseCallback;
import http.types.CachePolicy;
import http.types.ResultCode;
import http.requests.ApiPostRequest;
import http.requests.ApiRequest;

import org.json.simple.JSONObject;

import uk.co.deanwild.materialshowcaseview.IShowcaseListener;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

import java.util.ArrayList;
import java.util.Arrays;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * Keeps the widgets, the current picker choices and the payout list as fields, because callbacks
 * created in `onCreateView` and in `loadData` read and change them later.
 */
public class InstantPaymentFragment extends android.support.v4.app.Fragment {
    private RecyclerView recyclerView;
    EditText emailInput;
    TickerView availableTicker;
    private FancyButton payButton;
    private Spinner amountSpinner;
    private Spinner methodSpinner;
    private ImageView logoView;

    private RelativeLayout helpLayout;

    Activity activity;
    /**
     * Amount in thousandths of a dollar, taken from the leading number of the chosen amount entry.
     * Zero means no valid amount, and the pay button refuses to continue while it is zero.
     */
    int amount;
    /**
     * Text of the chosen method entry, for example "PayPal". The pay dialog compares it against
     * "PayPal" to choose its wording, and the request body sends it unchanged.
     */
    String method;
    private PayoutAdapter payoutAdapter;
    /**
     * The same list object is handed to `PayoutAdapter`, so `loadData` empties and refills it in
     * place instead of replacing it.
     */
    private ArrayList<Payout> payouts = new ArrayList<>();
    ApiClient apiClient;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_instant_payment_page, container, false);
        this.activity = getActivity();
        // A new client is made on each view creation. Every request path below is relative to this
        // base address.
        this.apiClient = ApiClient.create(getContext(), "https://api.example/");
        payoutAdapter = new PayoutAdapter(this, payouts);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        // Vertical scrolling of the history list is turned off, so the list does not scroll on its
        // own.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        recyclerView.setAdapter(payoutAdapter);

        emailInput = (EditText) rootView.findViewById(R.id.email);
        availableTicker = (TickerView) rootView.findViewById(R.id.available);
        payButton = (FancyButton) rootView.findViewById(R.id.pay);
        amountSpinner = (Spinner) rootView.findViewById(R.id.amount);
        methodSpinner = (Spinner) rootView.findViewById(R.id.method);
        logoView = (ImageView) rootView.findViewById(R.id.logo);
        helpLayout = (RelativeLayout) rootView.findViewById(R.id.help_available);

        // Restricting the ticker to digits lets it roll each position through 0 to 9 when the
        // balance changes.
        availableTicker.setCharacterLists("0123456789");
        // Prefills the email from the saved login email, or leaves it empty if none is stored.
        emailInput.setText(getContext().getSharedPreferences("LifeSlideLoginPreferences", Context.MODE_PRIVATE).getString("LOGIN_CREDENTIALS_EMAIL", ""));
        availableTicker.setText("0");

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: a missing amount is reported before a missing email, and
                // only when both pass is the dialog shown.
                if (amount == 0) {
                    ToastHelper.showToast(activity, R.string.fragment_instant_payment_insert_quantity);
                    return;
                }
                if (emailInput.getText().toString().isEmpty()) {
                    ToastHelper.showToast(activity,  R.string.fragment_instant_payment_insert_paypal_account);
                    return;
                }
                // The dollar figure is `amount/1000` printed with `Double.toString`, so 7500 reads
                // as "7.5" and 20000 as "20.0". Any method other than "PayPal" gets the Payza
                // wording.
                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.fragment_instant_payment_confirm)
                        .setMessage(getString(R.string.fragment_instant_payment_are_u_sure) + " " + getString(R.string.adapter_history_dollar) +
                                Double.toString((double) amount/1000d) + " " + getString(method.equals("PayPal") ? R.string.fragment_instant_payment_to_paypal_account : R.string.fragment_instant_payment_to_payza_account) + " " + emailInput.getText().toString() + getString(R.string.question) + "\n\n" +
                                getString(R.string.fragment_instant_payment_hint))
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Request body fields: the email text as typed, the integer amount
                                // in thousandths, and the method string.
                                JSONObject jsonBuilder = new JSONObject();
                                jsonBuilder.put("email", emailInput.getText().toString());
                                jsonBuilder.put("amount", amount);
                                jsonBuilder.put("method", method);
                                ApiPostRequest request = new ApiPostRequest("/v0.5/payout/", jsonBuilder.toJSONString());
                                // A 201 result shows a success toast and reloads with
                                // `loadData(false)`, which skips the cached pass, so the new
                                // balance and history come straight from the server.
                                request.addCallback(201, new ResponseCallback() {
                                    @Override
                                    public void onResponse(ApiResponse response) throws Exception {
                                        ToastHelper.showToast(activity, R.string.fragment_instant_payment_transaction_success);
                                        loadData(false);
                                    }
                                });
                                // A 409 result is reported as insufficient funds.
                                request.addCallback(409, new ResponseCallback() {
                                    @Override
                                    public void onResponse(ApiResponse response) throws Exception {
                                        ToastHelper.showToast(activity, R.string.fragment_instant_payment_no_funds);
                                    }
                                });
                                // Any other result code gets a generic error toast.
                                request.addCallback(ResultCode.OTHERWISE, new ResponseCallback() {
                                    @Override
                                    public void onResponse(ApiResponse response) throws Exception {
                                        ToastHelper.showToast(activity, R.string.an_error_ocurred);
                                    }
                                });
                                apiClient.execute(request, false);
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
            }
        });

        // Each default entry is "<thousandths> ($<dollars>)". Only the part before the first space
        // is parsed. A successful steps request replaces this list.
        String[] amounts = new String[] {
                "2000 ($2.00)",
                "3000 ($3.00)",
                "5000 ($5.00)",
                "7500 ($7.50)",
                "10000 ($10.00)",
                "20000 ($20.00)"
        };
        ArrayAdapter<String> amountAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, amounts);
        amountSpinner.setAdapter(amountAdapter);
        amountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // For example, "7500 ($7.50)" splits on spaces to "7500". An entry whose first
                    // token is not an integer makes the parse throw, and `amount` falls back to 0.
                    amount = Integer.parseInt(((String)parent.getItemAtPosition(position)).split(" ")[0]);
                } catch (Exception e) {
                    amount = 0;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                amount = 0;
            }
        });

        // Default method list, replaced when the methods request succeeds.
        String[] methods = new String[] {
                "PayPal",
                "Payza"
        };
        ArrayAdapter<String> methodAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, methods);
        methodSpinner.setAdapter(methodAdapter);
        methodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Reads the `theme_colors` preference as an integer, with "1" (light) as the
                    // default. A value that is not a number throws. The catch then sets the method
                    // to "PayPal" and leaves the logo as it was.
                    int theme = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(parent.getContext()).getString("theme_colors", "1"));
                    if (theme == 1) { // Light
                        // The logo depends on the position, not the text: position 0 shows the
                        // PayPal image and every other position shows the Payza image. That still
                        // holds after the server replaces the method list.
                        if (position != 0)
                            logoView.setImageResource(R.drawable.ic_payment_payza_light);
                        else
                            logoView.setImageResource(R.drawable.ic_payment_paypal_light);
                    } else { // Dark
                        if (position != 0)
                            logoView.setImageResource(R.drawable.ic_payment_payza_dark);
                        else
                            logoView.setImageResource(R.drawable.ic_payment_paypal_dark);
                    }
                    // Stored only after the logo is set, so an exception thrown earlier leaves
                    // this line unreached.
                    method = (String)parent.getItemAtPosition(position);
                } catch (Exception e) {
                    e.printStackTrace();
                    method = "PayPal";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                amount = 0;
            }
        });

        // The showcase mask color is resolved once from the current theme's `showcase_mask`
        // attribute. The click listener then uses that value.
        final TypedValue showcaseTypedValue = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.showcase_mask, showcaseTypedValue, true);
        final int maskColor = showcaseTypedValue.data;

        helpLayout.setOnClickListener(new View.OnClickListener() {
                                 @Override
                                 public void onClick(View v) {
                                     // The showcase is always built and shown on the UI thread.
                                     activity.runOnUiThread(new Runnable() {
                                         @Override
                                         public void run() {
                                             // Highlights the balance ticker. `singleUse` records
                                             // each ID as shown once. Using the current time as
                                             // the ID gives each tap a fresh ID, so the help
                                             // appears on every tap.
                                             new MaterialShowcaseView.Builder(
                                                     activity).setTarget(availableTicker)
                                                     .withRectangleShape()
                                                     .setDismissText(getString(R.string.showcase_got_it))
                                                     .setContentText(getString(R.string.showcase_fragment_instant_payment_page_1))
                                                     .setMaskColour(maskColor)
                                                     .setListener(new IShowcaseListener() {
                                                         // The host is told the showcase is completed when it
                                                         // appears and skipped when it is dismissed.
                                                         @Override
                                                         public void onShowcaseDisplayed() {
                                                             ((ShowcaseCallbacks)activity).onShowcaseCompleted();
                                                         }

                                                         @Override
                                                         public void onShowcaseDismissed() {
                                                             ((ShowcaseCallbacks)activity).onShowcaseSkipped();
                                                         }
                                                     })
                                                     .singleUse(Long.toString(System.currentTimeMillis()))
                                                     .show();
                                         }
                                     });
                                 }
                             });
        return rootView;
    }

    // With refresh set, requests use the cached policy and a successful overview
    // or payout load starts a follow-up load without it.
    final void loadData(final boolean refresh) {
        // Network calls run on this new thread. Every widget and list change is posted back with
        // `runOnUiThread`.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Balance request. On 200, the body is parsed into `My` and its `getAvailable()`
                // value drives the ticker.
                ApiRequest my = new ApiRequest("/v0.5/my/overview/");
                my.addCallback(200, new ResponseCallback() {
                    @Override
                    public void onResponse(ApiResponse response) {
                        Gson gson = new GsonBuilder().create();
                        final My my = gson.fromJson(response.body, My.class);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // During a refresh pass the ticker jumps with no animation, while
                                // a normal load animates for 1500 ms.
                                availableTicker.setAnimationDuration(refresh ? 0 : 1500);
                                // Text size shrinks by 1.2 dp per digit of getAvailable() and is
                                // truncated to an int. Five digits give 28 - 6 = 22 dp, and one
                                // digit gives 26.8, which becomes 26.
                                availableTicker.setTextSize(DisplayUtils.dpToPx(activity, (int)(28 - (1.2 * (double)Integer.toString(my.getAvailable()).length()))));
                                // Show zeros first so the ticker animates up to the real value
                                availableTicker.setText(Integer.toString(my.getAvailable()).replaceAll("[0-9]", "0"));
                                // Set right after the all-zero string, so the ticker animates from
                                // zeros to the real digits, for example "000" to "125".
                                availableTicker.setText(Integer.toString(my.getAvailable()));
                            }
                        });
                        if (refresh)
                            loadData(false);
                    }
                });
                // On connection failure a toast appears only when the status code is -1. The
                // host's `onRefresh` is called either way.
                my.addCallback(ResultCode.CON_FAILED, new ResponseCallback() {
                    @Override
                    public void onResponse(final ApiResponse response) throws Exception {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (response.statusCode == -1)
                                    ToastHelper.showToast(activity, R.string.generic_an_error_ocurred);
                            }
                        });
                        ((ResultCallbacks)activity).onRefresh();
                        // A failed refresh pass still falls through to a normal load.
                        if (refresh)
                            loadData(false);
                    }
                });
                my.addCallback(ResultCode.OTHERWISE, new ResponseCallback() {
                    @Override
                    public void onResponse(ApiResponse response) {
                        // Any other overview result also continues a refresh pass with a normal
                        // load.
                        if (refresh)
                            loadData(false);
                    }
                });
                // The cache policy is changed only for refresh passes. Otherwise the request keeps
                // its default policy.
                if (refresh)
                    my.cachePolicy = CachePolicy.CACHED;
                apiClient.execute(my, true);

                // Payout history. Gson is given the "yyyy-MM-dd HH:mm:ss" date format so date
                // fields in `Payout` can be parsed from the body.
                final ApiRequest history = new ApiRequest("/v0.5/my/payouts/");
                history.addCallback(200, new ResponseCallback() {
                    @Override
                    public void onResponse(ApiResponse response) throws Exception {
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
                        Gson gson = gsonBuilder.create();
                        // The array is parsed here on the background thread. Only the list swap
                        // happens on the UI thread.
                        final ArrayList<Payout> list = new ArrayList<>(Arrays.asList(gson.fromJson(response.body, Payout[].class)));
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Clears and refills the list the adapter already holds, then
                                // notifies it so the rows are redrawn.
                                payouts.clear();
                                for (Payout payout : list)
                                    payouts.add(payout);
                                payoutAdapter.notifyDataSetChanged();
                            }
                        });
                        // The host's `onRefresh` runs only on normal loads, not during the cached
                        // refresh pass.
                        if (!refresh)
                            ((ResultCallbacks)activity).onRefresh();
                        if (refresh)
                            loadData(false);
                    }
                });
                // A 404 is treated as no payouts: the list is emptied and the adapter notified.
                history.addCallback(404, new ResponseCallback() {
                    @Override
                    public void onResponse(ApiResponse response) throws Exception {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                payouts.clear();
                                payoutAdapter.notifyDataSetChanged();
                                if (!refresh)
                                    ((ResultCallbacks)activity).onRefresh();
                            }
                        });
                    }
                });
                if (refresh)
                    history.cachePolicy = CachePolicy.CACHED;
                apiClient.execute(history, true);

                // The server's method names replace the method spinner's items. Logo choice stays
                // position-based as described above.
                ApiRequest methods = new ApiRequest("/v0.5/payout/methods/");
                methods.addCallback(200, new ResponseCallback() {
                    @Override
                    public void onResponse(final ApiResponse response) throws Exception {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Gson gson = new GsonBuilder().create();
                                    // A body that fails to parse is logged and the spinner keeps
                                    // its previous items.
                                    ArrayList<String> methods = new ArrayList<>(Arrays.asList(gson.fromJson(response.body, String[].class)));
                                    ArrayAdapter<String> methodsAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, methods);
                                    methodSpinner.setAdapter(methodsAdapter);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
                if (refresh)
                    methods.cachePolicy = CachePolicy.CACHED;
                apiClient.execute(methods, true);

                // The server's amount steps replace the amount spinner's items. The amount
                // listener parses each step the same way, so a step must begin with an integer
                // followed by a space or the end of the string, for example "2000" or "2000
                // ($2.00)".
                ApiRequest steps = new ApiRequest("/v0.5/payout/steps/");
                steps.addCallback(200, new ResponseCallback() {
                    @Override
                    public void onResponse(final ApiResponse response) throws Exception {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Gson gson = new GsonBuilder().create();
                                    ArrayList<String> stepsList = new ArrayList<>(Arrays.asList(gson.fromJson(response.body, String[].class)));
                                    ArrayAdapter<String> stepsAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, stepsList);
                                    // Failures are caught and logged here, leaving the earlier
                                    // amount list in place.
                                    amountSpinner.setAdapter(stepsAdapter);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
                if (refresh)
                    steps.cachePolicy = CachePolicy.CACHED;
                apiClient.execute(steps, true);
            }
        }).start();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Instance state is intentionally not saved
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the fragment is not attached, the static `MainActivity.instance` is asked to select
        // drawer item 4.
        if (!isAdded())
            MainActivity.instance.selectDrawerItem(4);
        // The activity reference is taken again here, because callbacks created after this point
        // use this field.
        this.activity = getActivity();
        // Starts with a cached pass. Its callbacks then trigger a normal load.
        loadData(true);
    }
}
