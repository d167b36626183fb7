/*
 * Sends crash reports to a server as a single JSON array in one HTTP POST. The constructor stores
 * the context in a static field that getDeviceId and the background task read later, so a sender
 * must be constructed before either of them runs. send creates the HTTP client and then passes the
 * reports to an AsyncTask. That task filters the reports, serializes each one and posts the batch
 * to an endpoint read from shared preferences.
 */
package io.presage.crashreport;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import io.presage.runtime.DeviceIdProvider;
import io.presage.provider.PresageProvider;

import java.io.IOException;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CrashReportSender implements CrashReportSink {

    /**
     * Static, so the context from the most recently constructed sender is the one that every task
     * and getDeviceId use.
     */
    static Context appContext;
    OkHttpClient httpClient;
    private final String sdkName = "presage";

    public CrashReportSender(Context ctx) {
        appContext = ctx;
    }

    @Override
    public final void send(Collection<CrashReport> crashReports, String packageName,
            Context context) {
        // Assigned before the task starts because sendReports reads this field; each later send
        // replaces it with a new client.
        httpClient = new OkHttpClient.Builder().build();
        new SendTask(context, packageName).execute(crashReports.toArray(new CrashReport[0]));
    }

    // Advertising id, or the device id when it is unavailable
    static String getDeviceId() {
        String deviceId;
        try {
            deviceId = AdvertisingIdClient.getAdvertisingIdInfo(appContext).getId();
            if (deviceId == null) {
                throw new Exception("aaid is null");
            }
        } catch (Exception e) {
            deviceId = DeviceIdProvider.getDeviceId(appContext);
        }
        return deviceId;
    }

    final class SendTask extends AsyncTask<CrashReport, Void, Void> {

        private String packageName;
        private Context context;

        public SendTask(Context context, String packageName) {
            this.packageName = packageName;
            this.context = context;
        }

        @Override
        protected final Void doInBackground(CrashReport... crashReports) {
            return sendReports(crashReports);
        }

        /**
         * Builds one JSON object for each non-null report, keeps only those whose joined stack
         * trace contains sdkName, and posts the kept ones together. For example, given three
         * reports where one is null and one has no frame text containing that name, the array
         * holds one object and one request is sent.
         */
        private Void sendReports(CrashReport... crashReports) {
            Headers headers = new Headers.Builder().build();
            // If no endpoint is saved under this key, the reports are still serialized but nothing
            // is sent.
            String endpoint = appContext.getSharedPreferences("crash_report", Context.MODE_PRIVATE)
                    .getString("crash_report", null);
            JSONArray allReports = new JSONArray();
            for (CrashReport crashReport : crashReports) {
                if (crashReport != null) {
                    try {
                        JSONObject jsonReport = new JSONObject();
                        jsonReport.put("created_at", System.currentTimeMillis());
                        jsonReport.put("sdk_version", "2.2.12-moat");
                        jsonReport.put("api_key", PresageProvider.getApiKey(context));
                        jsonReport.put("aaid", CrashReportSender.getDeviceId());
                        jsonReport.put("package_name", packageName);
                        jsonReport.put("package_version", crashReport.packageVersion);
                        jsonReport.put("phone_model", crashReport.phoneModel);
                        jsonReport.put("android_version", crashReport.androidVersion);
                        jsonReport.put("exception_type", crashReport.exceptionType);
                        jsonReport.put("message", crashReport.message);
                        jsonReport.put("stacktrace",
                                TextUtils.join("\n", crashReport.stackTrace));
                        // only crashes involving the SDK are reported
                        if (TextUtils.join("\n", crashReport.stackTrace)
                                .contains(sdkName)) {
                            allReports.put(jsonReport);
                        }
                    } catch (JSONException e) {
                        // A report that fails to serialize is dropped, and the remaining reports
                        // are still processed.
                        e.printStackTrace();
                    }
                }
            }
            // An empty array means no report passed the filter, so no request is made.
            if (endpoint != null && allReports.length() != 0) {
                Request httpRequest = new Request.Builder().headers(headers)
                        .url(endpoint).method("POST",
                                RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                                        allReports.toString()))
                        .build();
                try {
                    // The response is closed without being read, and its status code is not
                    // inspected.
                    httpClient.newCall(httpRequest).execute().close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            // Returning null is required because the task's result type is Void.
            return null;
        }
    }
}
