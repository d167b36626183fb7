/*
 * Declares an Android service that does nothing when called: onBind always returns null, so no
 * client can bind to it and it keeps no state.
 */
package io.presage;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The SDK's service. The apps that carry the SDK find one another by its action, io.presage.PresageService.PIVOT
 * (PresageSyncUtils); it does no work of its own.
 */
public final class PresageService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
