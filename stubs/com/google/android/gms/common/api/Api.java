/*
 * Stand-in for Google Play services' Api (play-services-base): the name of a service a GoogleApiClient is built
 * for. The only one here is LocationServices.API.
 */
package com.google.android.gms.common.api;

public final class Api {
}
