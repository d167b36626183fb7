/*
 * Handles the positive button of the promo-code dialog: it closes the dialog, posts the entered
 * code as a JSON object with a single "key" field, and lets one of four callbacks report the
 * outcome according to the HTTP status.
 */
package de.zalmenex.lifeslide.activities.navigation;

import android.content.DialogInterface;
import android.widget.EditText;

import http.ApiClient;
import http.requests.ApiPostRequest;
import http.types.ResultCode;

import org.json.simple.JSONObject;

final class PromoCodeClickListener implements DialogInterface.OnClickListener {

    final NavigationActivity activity;

    final EditText codeInput;

    PromoCodeClickListener(NavigationActivity activity, EditText codeInput) {
        this.activity = activity;

        this.codeInput = codeInput;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        JSONObject jsonPreset = new JSONObject();
        // The code is sent exactly as typed, with no trimming; an empty field sends an empty
        // string.
        jsonPreset.put("key", codeInput.getText().toString());

        activity.apiClient = ApiClient.create(activity.getBaseContext(), "https://api.app.example/");

        ApiPostRequest request = new ApiPostRequest("/v0.5/promotional/", jsonPreset.toJSONString());
        // Each status shows its own toast: 201 the success message, 409 the reuse message, 406 the
        // incompatible message, and any other status the invalid-code message.
        request.addCallback(201, new PromoSuccessCallback(this));
        request.addCallback(409, new PromoReuseCallback(this));
        request.addCallback(406, new PromoIncompatibleCallback(this));
        request.addCallback(ResultCode.OTHERWISE, new PromoInvalidCallback(this));

        activity.apiClient.execute(request, false);
    }
}
