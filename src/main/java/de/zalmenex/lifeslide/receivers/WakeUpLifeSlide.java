/*
 * Restarts LockService each time this receiver gets a broadcast, whatever its action or extras;
 * any exception from starting the service is printed and swallowed, so onReceive never throws.
 */
package de.zalmenex.lifeslide.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.zalmenex.lifeslide.services.LockService;

public class WakeUpLifeSlide extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            // Start LifeSlide's service again
            Intent serviceIntent = new Intent(context, LockService.class);
            context.startService(serviceIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
