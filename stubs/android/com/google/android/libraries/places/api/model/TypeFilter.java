// Stand-in for com.google.android.libraries.places.api.model.TypeFilter (Google Places SDK, served by no
// registry): only the members the app calls. Predictions and place details come from the geocoding
// web API of maps.googleapis.com, or of the replacement server when "resto.server" is set (as AppUtil does).
package com.google.android.libraries.places.api.model;

public enum TypeFilter {
    ADDRESS, ESTABLISHMENT
}
