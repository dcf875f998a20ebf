// Stand-in for com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest (Google Places SDK, served by no
// registry): only the members the app calls. Predictions and place details come from the geocoding
// web API of maps.googleapis.com, or of the replacement server when "resto.server" is set (as AppUtil does).
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.TypeFilter;

public final class FindAutocompletePredictionsRequest {
    private String query;

    public static Builder builder() {
        return new Builder();
    }

    public String getQuery() {
        return query;
    }

    public static final class Builder {
        private final FindAutocompletePredictionsRequest request = new FindAutocompletePredictionsRequest();

        public Builder setCountries(String... countries) {
            return this;
        }

        public Builder setTypeFilter(TypeFilter typeFilter) {
            return this;
        }

        public Builder setSessionToken(AutocompleteSessionToken token) {
            return this;
        }

        public Builder setQuery(String query) {
            request.query = query;
            return this;
        }

        public FindAutocompletePredictionsRequest build() {
            return request;
        }
    }
}
