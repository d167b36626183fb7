/*
 * On each broadcast, sends a request for the profig on a new thread through a fresh
 * HttpClientWrapper and keeps the broadcast pending with goAsync until the call returns. On
 * success the reply is parsed with Gson and handed, both as typed profiles and as raw text, to
 * PresageSyncUtils.updateCacheProfile.
 */
package io.presage.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;

import io.presage.network.HttpClientWrapper;
import io.presage.network.NetworkCallback;
import io.presage.profig.model.ProfigConfig;
import io.presage.runtime.PresageSyncUtils;

import java.util.Arrays;

/**
 * Answers io.presage.receiver.action.UPDATE_PROFIG (ManagePresageTask): fetches the profig, the server's profiles
 * for the app's api key (a JSON array of ProfigConfig), off the main thread and pushes it into the apps' providers.
 */
public final class UpdateProfigReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        HttpClientWrapper client = new HttpClientWrapper(context, false);
        PendingResult result = goAsync();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Method 0 with no body; the headers come from the client's deviceInfo.
                client.execute(HttpClientWrapper.urlFor("profig"), client.deviceInfo.apiHeaders(), 0, null,
                        new NetworkCallback() {
                            @Override
                            public void onSuccess(String raw) {
                                // Gson parses the whole array at once; both the parsed list and
                                // the unparsed text go on, so the raw JSON can be stored alongside
                                // the typed profiles.
                                PresageSyncUtils.updateCacheProfile(context,
                                        Arrays.asList(new Gson().fromJson(raw, ProfigConfig[].class)), raw);
                            }

                            @Override
                            public void onFailure() {
                            }
                        }, null);
                result.finish();
            }
        }).start();
    }
}
