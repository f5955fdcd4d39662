/*
 * Replaces Geocoder's asynchronous name lookup in Robolectric tests. It records the requested text
 * in asked and answers the listener at once with one address at place, or with an empty list when
 * place is null. Both fields are static, so a value stays in force across tests until one sets it
 * again.
 */
package com.lorvinia.mcd.activities.stores;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Android's Geocoder for the tests: a typed place name is found at the position the test gives. */
@Implements(Geocoder.class)
public class PlacesGeocoder {
    static String asked;
    static double[] place;

    @Implementation
    protected void getFromLocationName(String name, int max, double lowerLeftLat, double lowerLeftLng,
            double upperRightLat, double upperRightLng, Geocoder.GeocodeListener listener) {
        asked = name;
        List<Address> found = new ArrayList<>();
        // A null place stands for a name that cannot be found: the listener is still called, but
        // with no addresses.
        if (place != null) {
            Address address = new Address(Locale.ITALY);
            address.setLatitude(place[0]);
            address.setLongitude(place[1]);
            found.add(address);
        }
        listener.onGeocode(found);
    }
}
