/*
 * Stand-in for Google Play services' exception of the same name (not served by any registry):
 * thrown where Play services are missing.
 */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
