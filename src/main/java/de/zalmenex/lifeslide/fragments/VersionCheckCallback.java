/*
 * Reads the latest versionCode from the server's JSON and shows a toast when it is greater than
 * the installed code passed in.
 */
package de.zalmenex.lifeslide.fragments;

import java.util.Map;

import de.zalmenex.lifeslide.R;
import de.zalmenex.lifeslide.core.ToastHelper;
import http.ApiResponse;
import http.callbacks.ResponseCallback;

/**
 * Compares the installed versionCode with the server's latest, {"version": versionCode}, and
 * tells the user when a newer version is out.
 */
final class VersionCheckCallback extends ResponseCallback {
    final MainPageFragment fragment;
    final int versionCode;

    VersionCheckCallback(MainPageFragment fragment, int versionCode) {
        this.fragment = fragment;
        this.versionCode = versionCode;
    }

    public void onResponse(ApiResponse response) throws Exception {
        // json-simple returns numbers as Long, and Number accepts any numeric type. A non-numeric
        // value or a body that is not an object throws.
        Number latest = (Number) ((Map) new org.json.simple.parser.JSONParser().parse(response.body)).get("version");
        // A missing key gives null and no toast. For example, installed 41 and latest 42 shows the
        // toast, while latest 41 does not.
        if (latest != null && latest.intValue() > versionCode) {
            ToastHelper.showToast(fragment.activity, R.string.main_page_fragment_new_version);
        }
    }
}
