/*
 * Robolectric shadow for Geocoder: where it is installed, getFromLocation returns the shared
 * answer list whatever coordinates and maxResults it gets, or throws IOException while failing is
 * set. isPresent always reports a geocoder.
 */
package com.obbenex.weatherapppro;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The phone's reverse geocoding: every Geocoder answers with the address the phone was given. */
@Implements(Geocoder.class)
public class PhoneGeocoder {
    static List<Address> answer = new ArrayList<>();
    static boolean failing;

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        if (failing) {
            throw new IOException("no geocoding service");
        }
        return answer;
    }
}
