// Stand-in for com.google.android.libraries.places.api.model.Place (Google Places SDK, served by no
// registry): only the members the app calls. Predictions and place details come from the geocoding
// web API of maps.googleapis.com, or of the replacement server when "resto.server" is set (as AppUtil does).
package com.google.android.libraries.places.api.model;

import java.util.List;

public final class Place {
    private final String id;
    private final String name;
    private final AddressComponents addressComponents;

    public Place(String id, String name, List<AddressComponent> components) {
        this.id = id;
        this.name = name;
        this.addressComponents = new AddressComponents(components);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public AddressComponents getAddressComponents() {
        return addressComponents;
    }

    public enum Field {
        ID, NAME, ADDRESS_COMPONENTS
    }
}
