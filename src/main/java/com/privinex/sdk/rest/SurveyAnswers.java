/*
 * Builds the survey, completed-survey, contact, ticket and history URLs from the publisher, ad
 * wall and profile ids. Each request runs on a new thread through HttpBase.call, and its outcome
 * is posted back through a Handler. The profile answers kept on the singleton are added to the
 * survey query, so they must be set before fetchSurveys runs. Gson turns a 2xx body into the
 * requested type; any other outcome passes the raw body, null or the exception text.
 */
package com.privinex.sdk.rest;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privinex.sdk.R;
import com.privinex.sdk.rest.callback.ResponseCallback;
import com.privinex.sdk.rest.form.ContactForm;
import com.privinex.sdk.rest.model.Survey;
import com.privinex.sdk.rest.model.Transaction;
import com.privinex.sdk.rest.network.ApiClient;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

/**
 * The user's answers to the profile questionnaire, and the survey, history and support calls of
 * the SDK's server. The ids are those the offer wall was opened with. Every callback runs on the
 * main thread.
 */
public class SurveyAnswers extends HttpBase {
    /**
     * OffersActivity fills these shared ids from its launch intent. The fetch and send methods
     * below take their ids as arguments and do not read these fields.
     */
    public static String publisherId;
    public static String adwallId;
    public static String subId;
    /**
     * The survey profile whose surveys are listed.
     */
    public static String profileId;

    /**
     * Every URL continues with the percent-encoded publisher id, followed by a resource path.
     */
    static final String BASE_URL = "https://" + ApiClient.apiHost + "/adscend/v1/publishers/";

    /**
     * Created lazily by getInstance. Its class-level lock stops two threads from each creating an
     * instance.
     */
    private static SurveyAnswers instance;

    /**
     * Index into survey_profile_countries; negative until answered.
     */
    public int countryIndex = -1;
    /**
     * Slot i holds i while the i-th device is checked, -1 otherwise.
     */
    public int[] devicesOwnIndex = {-1, -1, -1, -1};
    /**
     * Index into survey_profile_current_employment; -1 until answered.
     */
    public int currentEmploymentIndex = -1;
    public String address1, address2, city, state, zip;

    private final Gson gson = new Gson();
    /**
     * Bound to the main looper, so the callbacks of the instance methods run on the UI thread
     * whichever thread request ran on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized SurveyAnswers getInstance() {
        if (instance == null) instance = new SurveyAnswers();
        return instance;
    }

    /**
     * Lists the surveys open to the user, matched with the profile answers given so far. The
     * callback gets a List of Survey, or status 404 and null when there is none.
     */
    public void fetchSurveys(Context context, String publisherId, String profileId, String subId,
                             Map<String, String> params, ResponseCallback callback) {
        // The ids are percent-encoded into the path. Uri.Builder encodes each query value itself.
        Uri.Builder url = Uri.parse(BASE_URL + Uri.encode(publisherId) + "/profiles/" + Uri.encode(profileId) + "/surveys").buildUpon()
                .appendQueryParameter("subid", subId);
        // Caller parameters come first in the query, ahead of the profile answers. params must not
        // be null; an empty map adds nothing.
        for (Map.Entry<String, String> param : params.entrySet()) {
            url.appendQueryParameter(param.getKey(), param.getValue());
        }
        // The stored answers are indexes into these resource arrays, so an answer only maps to the
        // same text while the arrays keep their order.
        String[] countries = context.getResources().getStringArray(R.array.survey_profile_countries);
        String[] devices = context.getResources().getStringArray(R.array.survey_profile_devices);
        String[] employments = context.getResources().getStringArray(R.array.survey_profile_current_employment);
        // A negative index means unanswered and adds no parameter. For example, countryIndex 2
        // sends countries[2] as country.
        if (countryIndex >= 0) url.appendQueryParameter("country", countries[countryIndex]);
        // Each checked device adds its own devices parameter: {-1, 1, -1, 3} sends devices[1] and
        // devices[3]. The devices array needs an entry for every slot that can be checked.
        for (int i = 0; i < devicesOwnIndex.length; i++) {
            if (devicesOwnIndex[i] == i) url.appendQueryParameter("devices", devices[i]);
        }
        if (currentEmploymentIndex >= 0) url.appendQueryParameter("employment", employments[currentEmploymentIndex]);
        if (zip != null) url.appendQueryParameter("zip", zip);
        // The type token makes Gson build an ArrayList of Survey, not a list of generic maps.
        start("GET", url.build().toString(), null, TypeToken.getParameterized(ArrayList.class, Survey.class).getType(), callback);
    }

    /**
     * Lists the surveys the user completed since the last call (survey name to currency); each
     * is reported once.
     */
    public void fetchCompletedSurveys(String publisherId, String adwallId, String subId, ResponseCallback callback) {
        // Each completed survey arrives as a map of String to String, so the type is
        // ArrayList<Map<String, String>>. SdkWrapper casts to exactly this type.
        Type type = TypeToken.getParameterized(ArrayList.class,
                TypeToken.getParameterized(Map.class, String.class, String.class).getType()).getType();
        // subId goes in by hand, so it is percent-encoded here with Uri.encode.
        start("GET", adwallUrl(publisherId, adwallId, "completed") + "?subid=" + Uri.encode(subId), null, type, callback);
    }

    /**
     * The support e-mail form; 201 when the server took it.
     */
    public void sendContactForm(ContactForm form, String publisherId, String adwallId, ResponseCallback callback) {
        // type is null, so even a 2xx body reaches onSuccess as raw text and is not parsed.
        start("POST", adwallUrl(publisherId, adwallId, "contact"), gson.toJson(form), null, callback);
    }

    /**
     * A missing-credits ticket for an open offer; 201 when the server took it.
     */
    public void sendSupportTicket(ContactForm form, String publisherId, String adwallId, ResponseCallback listener) {
        start("POST", adwallUrl(publisherId, adwallId, "tickets"), gson.toJson(form), null, listener);
    }

    /**
     * Shared by the completed, contact, tickets and transactions calls. path is appended as it is,
     * without encoding.
     */
    static String adwallUrl(String publisherId, String adwallId, String path) {
        return BASE_URL + Uri.encode(publisherId) + "/adwalls/" + Uri.encode(adwallId) + "/" + path;
    }

    /**
     * Starts one new thread per request, with no limit on how many run at once. The outcome comes
     * back through the main-looper handler.
     */
    private void start(String method, String url, String json, Type type, ResponseCallback callback) {
        new Thread(new Runnable() {
            @Override public final void run() {
                request(method, url, json, type, handler, callback);
            }
        }).start();
    }

    /**
     * Makes the call, blocking, and posts its outcome through handler. A 2xx reply passes its body
     * (read as type, when given); a 404 to a GET means nothing was found and passes null to
     * onSuccess. Anything else goes to onFailure with the body, or with status 0 when the server
     * was not reached.
     */
    void request(String method, String url, String json, Type type, Handler handler, ResponseCallback callback) {
        // Stays 0 when call throws before a status is known. The callbacks read 0 as "server not
        // reached".
        int status = 0;
        Object data;
        try {
            Reply reply = call(method, url, json);
            status = reply.status;
            // && binds tighter than ?:. So a 2xx with a type is parsed; otherwise a 404 to a GET
            // yields null; otherwise the raw body is passed, which includes a 2xx with no type.
            data = status / 100 == 2 && type != null ? gson.fromJson(reply.body, type)
                    : status == 404 && "GET".equals(method) ? null : reply.body;
        } catch (Exception e) {
            // The exception text becomes data, so onFailure can receive a String at status 0.
            data = String.valueOf(e);
        }
        final int code = status;
        final Object result = data;
        // Worked cases: 200 GET and 201 POST succeed; 404 GET succeeds with null data; 404 POST
        // and 500 fail with the body; an unreachable server fails with 0.
        final boolean success = code / 100 == 2 || code == 404 && "GET".equals(method);
        // code and result are copied into final locals because the posted Runnable reads them
        // later, on the handler's thread.
        handler.post(new Runnable() {
            @Override public final void run() {
                if (success) {
                    callback.onSuccess(code, result);
                } else {
                    callback.onFailure(code, result);
                }
            }
        });
    }

    /**
     * Loads the user's offer history, blocking, and posts it through handler: onSuccess gets a List
     * of Transaction. Run it on a worker thread.
     */
    public static final class HistoryLoader implements Runnable {
        /**
         * The caller supplies the handler, so the callbacks run on that handler's looper.
         */
        final SurveyAnswers api;
        final String publisherId, adwallId, subId;
        final Handler handler;
        final ResponseCallback listener;

        public HistoryLoader(SurveyAnswers api, String publisherId, String adwallId, String subId,
                             Handler handler, ResponseCallback listener) {
            this.api = api;
            this.publisherId = publisherId;
            this.adwallId = adwallId;
            this.subId = subId;
            this.handler = handler;
            this.listener = listener;
        }

        @Override
        public final void run() {
            // Calls request directly, so it blocks the thread running this Runnable. The reply is
            // parsed as an ArrayList of Transaction.
            api.request("GET", SurveyAnswers.adwallUrl(publisherId, adwallId, "transactions") + "?subid=" + Uri.encode(subId),
                    null, TypeToken.getParameterized(ArrayList.class, Transaction.class).getType(), handler, listener);
        }
    }
}
