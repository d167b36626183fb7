/*
 * Stand-in for Google Maps' UiSettings (play-services-maps) under the obfuscated name the code calls. Its
 * delegate's a() is a setting of the map's controls that the plain map view has nothing to show for.
 */
package com.google.android.gms.maps;

import android.os.RemoteException;

public final class g {
    public final Delegate a = new Delegate();

    g() {
    }

    public static final class Delegate {
        Delegate() {
        }

        public void a() throws RemoteException {
        }
    }
}
