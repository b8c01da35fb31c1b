/*
 * Stand-in for Android's geocoding service, which Robolectric (the app's host here) lacks: a shadow of
 * android.location.Geocoder, registered for every run in src/test/resources/robolectric.properties. It knows the
 * stub server's seed places (Seed: towns, villages and districts) by name and gives the nearest one for a point.
 * Every Geocoder call of the app and of the Places stand-in ends in one of its two members.
 */
package stub;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class Geocoding {

    /** The seed place whose name equals the text before the first comma, ignoring case; none, an empty list. */
    @Implementation
    protected void getFromLocationName(String name, int max, double lowerLeftLatitude, double lowerLeftLongitude,
                                       double upperRightLatitude, double upperRightLongitude, Geocoder.GeocodeListener listener) {
        String wanted = name.split(",")[0].trim();
        for (Address place : places())
            if (place.getFeatureName().equalsIgnoreCase(wanted)) {
                listener.onGeocode(Collections.singletonList(place));
                return;
            }
        listener.onGeocode(Collections.emptyList());
    }

    /** The seed place nearest to the point. */
    @Implementation
    protected void getFromLocation(double lat, double lng, int max, Geocoder.GeocodeListener listener) {
        Address nearest = null;
        for (Address place : places())
            if (nearest == null || Seed.distance(lat, lng, place.getLatitude(), place.getLongitude())
                    < Seed.distance(lat, lng, nearest.getLatitude(), nearest.getLongitude()))
                nearest = place;
        listener.onGeocode(Collections.singletonList(nearest));
    }

    /** Towns, then villages, then districts, so that a town is found before the district of its name. */
    private static List<Address> places() {
        List<Address> places = new ArrayList<>();
        for (String[] town : Seed.TOWNS)
            places.add(place(town[1], null, Seed.name(Seed.DISTRICTS, town[2]), town[3], town[4]));
        for (String[] village : Seed.VILLAGES) {
            String[] tehsil = Seed.row(Seed.TEHSILS, village[2]);
            places.add(place(village[1], tehsil[1], Seed.name(Seed.DISTRICTS, tehsil[2]), village[3], village[4]));
        }
        for (String[] district : Seed.DISTRICTS)
            places.add(place(null, null, district[1], district[2], district[3]));
        return places;
    }

    /**
     * A village or town is the sub-locality and a village's tehsil the locality; a district has neither. The address line
     * names the district once when a town bears its name.
     */
    private static Address place(String subLocality, String tehsil, String district, String lat, String lng) {
        Address address = new Address(Locale.getDefault());
        address.setFeatureName(subLocality == null ? district : subLocality);
        address.setSubLocality(subLocality);
        address.setLocality(tehsil);
        address.setAddressLine(0, (subLocality == null || subLocality.equals(district) ? "" : subLocality + ", ") + district + ", Madhya Pradesh, India");
        address.setCountryName("India");
        address.setLatitude(Double.parseDouble(lat));
        address.setLongitude(Double.parseDouble(lng));
        return address;
    }
}
