// Stand-in for com.google.android.libraries.places.api.net.FetchPlaceResponse (Google Places SDK, served by no
// registry): only the members the app calls. Predictions and place details come from the geocoding
// web API of maps.googleapis.com, or of the replacement server when "resto.server" is set (as AppUtil does).
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.Place;

public final class FetchPlaceResponse {
    private final Place place;

    FetchPlaceResponse(Place place) {
        this.place = place;
    }

    public Place getPlace() {
        return place;
    }
}
