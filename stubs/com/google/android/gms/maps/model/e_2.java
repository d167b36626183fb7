/*
 * Stand-in for Google Maps' RuntimeRemoteException (play-services-maps) under the obfuscated name e_2 that part
 * of the code throws.
 */
package com.google.android.gms.maps.model;

import android.os.RemoteException;

public class e_2 extends RuntimeRemoteException {
    public e_2(RemoteException e) {
        super(e);
    }
}
