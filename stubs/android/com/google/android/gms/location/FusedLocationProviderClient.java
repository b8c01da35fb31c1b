// Stand-in for com.google.android.gms.location.FusedLocationProviderClient (Google Play services location): fixes from Android's LocationManager.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private final LocationManager locationManager;
    private final Map<LocationCallback, Receiver> receivers = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Hands the newest last known fix of any provider to the callback at once, then every update of the enabled
     * providers, on the given looper, until removeLocationUpdates.
     */
    @SuppressLint("MissingPermission")
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        Looper target = looper != null ? looper : Looper.myLooper();
        Receiver receiver = new Receiver(callback);
        receivers.put(callback, receiver);

        Location last = null;
        for (String provider : locationManager.getAllProviders()) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime()))
                last = location;
        }
        if (last != null) {
            Location fix = last;
            new Handler(target).post(() -> receiver.onLocationChanged(fix));
        }
        // Only request.interval reaches LocationManager, as the minimum time between updates, with
        // a minimum distance of 0; the priority and the fastest interval are ignored, though the
        // real client uses them to pick its sources and rate.
        for (String provider : locationManager.getProviders(true))
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider))
                locationManager.requestLocationUpdates(provider, request.interval, 0, receiver, target);
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        Receiver receiver = receivers.remove(callback);
        if (receiver != null)
            locationManager.removeUpdates(receiver);
        return Tasks.forResult(null);
    }

    private final class Receiver implements LocationListener {
        private final LocationCallback callback;

        Receiver(LocationCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onLocationChanged(Location location) {
            // A fix already queued when the callback was removed is dropped.
            if (receivers.get(callback) == this)
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        }
    }
}
