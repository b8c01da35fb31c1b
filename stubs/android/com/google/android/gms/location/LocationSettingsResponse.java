// Stand-in for com.google.android.gms.location.LocationSettingsResponse (Google Play services location): the settings allow location.
package com.google.android.gms.location;

public final class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}
