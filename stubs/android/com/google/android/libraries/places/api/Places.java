// Stand-in for com.google.android.libraries.places.api.Places (Google Places SDK, served by no
// registry): only the members the app calls. Predictions and place details come from the geocoding
// web API of maps.googleapis.com, or of the replacement server when "resto.server" is set (as AppUtil does).
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {
    private static String apiKey;

    private Places() {
    }

    public static void initialize(Context context, String key) {
        apiKey = key;
    }

    public static boolean isInitialized() {
        return apiKey != null;
    }

    public static PlacesClient createClient(Context context) {
        if (apiKey == null) {
            throw new IllegalStateException("Places must be initialized first.");
        }
        return new PlacesClient(apiKey);
    }
}
