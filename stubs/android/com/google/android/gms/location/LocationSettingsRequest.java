// Stand-in for com.google.android.gms.location.LocationSettingsRequest (Google Play services location).
package com.google.android.gms.location;

/** SettingsClient only asks whether the device has a location provider on, so the request carries nothing more. */
public final class LocationSettingsRequest {
    private LocationSettingsRequest() {
    }

    public static final class Builder {
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public Builder setAlwaysShow(boolean show) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
