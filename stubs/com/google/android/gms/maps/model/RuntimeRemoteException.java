/*
 * Stand-in for Google Maps' RuntimeRemoteException (play-services-maps): a RemoteException of the map's
 * delegate, rethrown unchecked.
 */
package com.google.android.gms.maps.model;

import android.os.RemoteException;

public class RuntimeRemoteException extends RuntimeException {
    public RuntimeRemoteException(RemoteException e) {
        super(e);
    }
}
