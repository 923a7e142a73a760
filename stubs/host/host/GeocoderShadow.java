/*
 * Stand-in for the phone's geocoding service under Robolectric (the host's part, not the app's):
 * Robolectric's own ShadowGeocoder answers only on a Geocoder that a test holds, and the app makes
 * its own. Reverse geocoding answers the places the host gives that lie within 50 km of the asked
 * position, nearest first; elsewhere it finds no address.
 */
package host;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class GeocoderShadow {

    /** The places the geocoder knows, given by the host (a test or the start). */
    public static final List<Address> PLACES = new ArrayList<>();

    public static void place(double latitude, double longitude, String countryCode) {
        Address a = new Address(Locale.ROOT);
        a.setLatitude(latitude);
        a.setLongitude(longitude);
        a.setCountryCode(countryCode);
        PLACES.add(a);
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (Address a : PLACES) {
            if (distance(a, latitude, longitude) < 50000) {
                found.add(a);
            }
        }
        found.sort(Comparator.comparingDouble(a -> distance(a, latitude, longitude)));
        return found.subList(0, Math.min(maxResults, found.size()));
    }

    private static float distance(Address a, double latitude, double longitude) {
        float[] metres = new float[1];
        Location.distanceBetween(latitude, longitude, a.getLatitude(), a.getLongitude(), metres);
        return metres[0];
    }
}
