// Stand-in for com.google.android.gms.location.SettingsClient (Google Play services location): asks Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient {
    private final LocationManager locationManager;

    SettingsClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Succeeds while a location provider is on; otherwise the resolution opens the system's location settings. */
    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        // The request is not looked at, so any request passes with only the network provider on,
        // where the real client may ask for more settings.
        for (String provider : locationManager.getProviders(true))
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider))
                return Tasks.forResult(new LocationSettingsResponse());
        Status status = new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "Location is turned off");
        return Tasks.forException(new ResolvableApiException(status, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)));
    }
}
