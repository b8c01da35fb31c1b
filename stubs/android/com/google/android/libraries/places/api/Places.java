// Stand-in for com.google.android.libraries.places.api.Places (Places SDK): set up once per process.
package com.google.android.libraries.places.api;

import android.content.Context;

import java.util.Locale;

public final class Places {
    private static boolean initialized;

    private Places() {
    }

    /** The stand-in asks Android's Geocoder, so the API key has no use; results come in the device's language. */
    public static synchronized void initialize(Context context, String apiKey, Locale locale) {
        initialized = true;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }
}
