/*
 * Stand-in for Google Maps' UiSettings (play-services-maps). Its delegate (the field a, under its obfuscated name)
 * has a(), a setting of the map's controls that the plain map view has nothing to show for.
 */
package com.google.android.gms.maps;

import android.os.RemoteException;

public final class UiSettings {
    public final Delegate a = new Delegate();

    UiSettings() {
    }

    public static final class Delegate {
        Delegate() {
        }

        public void a() throws RemoteException {
        }
    }
}
