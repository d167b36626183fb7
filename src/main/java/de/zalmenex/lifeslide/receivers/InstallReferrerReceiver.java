package de.zalmenex.lifeslide.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.zalmenex.lifeslide.core.PreferenceEditors;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Receives the install referrer and stores the referral under LOGIN_CREDENTIALS_REFERRED in the
 * login preferences.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Any exception is only logged, and then nothing is stored.
        try {

            // A referrer that arrives encoded as a whole is decoded here; its parts are decoded below.
            String referrer = intent.getStringExtra("referrer");
            if (!referrer.contains("=")) {
                referrer = URLDecoder.decode(referrer, "UTF-8");
            }

            // Query-style referrers are parsed for the "ref" parameter, plain ones are stored as they are.
            if (referrer == null || referrer.isEmpty() || referrer.contains("=")) {

                HashMap<String, String> params = new LinkedHashMap<>();

                // Example: "ref=abc&utm=x" gives {ref=abc, utm=x}, so "abc" is stored.
                for (String param : referrer.split("&")) {

                    // Only the first "=" splits the pair, so a value may itself contain "=".
                    int separator = param.indexOf("=");
                    // A bare flag without "=" carries no value and is skipped.
                    if (separator == -1) {
                        continue;
                    }

                    String key = URLDecoder.decode(param.substring(0, separator), "UTF-8");

                    String value = URLDecoder.decode(param.substring(separator + 1), "UTF-8");

                    params.put(key, value);

                }

                if (!params.get("ref").isEmpty()) {
                    // commit() writes synchronously and blocks until the value is on disk.
                    PreferenceEditors.getLoginEditor(context).putString("LOGIN_CREDENTIALS_REFERRED", params.get("ref")).commit();
                }

            }
            else {
                PreferenceEditors.getLoginEditor(context).putString("LOGIN_CREDENTIALS_REFERRED", referrer).commit();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
