// Stand-in for com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse (Google Places SDK, served by no
// registry): only the members the app calls. Predictions and place details come from the geocoding
// web API of maps.googleapis.com, or of the replacement server when "resto.server" is set (as AppUtil does).
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.AutocompletePrediction;

import java.util.List;

public final class FindAutocompletePredictionsResponse {
    private final List<AutocompletePrediction> predictions;

    FindAutocompletePredictionsResponse(List<AutocompletePrediction> predictions) {
        this.predictions = predictions;
    }

    public List<AutocompletePrediction> getAutocompletePredictions() {
        return predictions;
    }
}
