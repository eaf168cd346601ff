/*
 * Stand-in for Google Play services' ConnectionResult (not served by any registry): the outcome
 * handed to GoogleApiClient.OnConnectionFailedListener.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}
