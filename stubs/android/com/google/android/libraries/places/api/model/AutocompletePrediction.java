// Stand-in for com.google.android.libraries.places.api.model.AutocompletePrediction (Google Places SDK, served by no
// registry): only the members the app calls. Predictions and place details come from the geocoding
// web API of maps.googleapis.com, or of the replacement server when "resto.server" is set (as AppUtil does).
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.style.CharacterStyle;

public final class AutocompletePrediction {
    private final String placeId;
    private final String fullText;

    public AutocompletePrediction(String placeId, String fullText) {
        this.placeId = placeId;
        this.fullText = fullText;
    }

    public String getPlaceId() {
        return placeId;
    }

    /** No match highlighting: the style is not applied. */
    public SpannableString getFullText(CharacterStyle matchStyle) {
        return new SpannableString(fullText);
    }
}
