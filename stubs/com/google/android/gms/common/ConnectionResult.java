/*
 * Stand-in for Google Play services' ConnectionResult (play-services-base, not on Maven Central as a JAR): the
 * outcome of a connection. Here only its success code; the stand-in client never fails to connect.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
