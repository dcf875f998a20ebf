package app.data.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * Map item built from a Venue; s() is the interface method that returns its position.
 */
public class MarkerInfo implements c.c.d.a.f.b_2 {
    private LatLng position = null;
    public String label = null;
    public com.google.android.gms.maps.model.c_2 area = null;

    public com.google.android.gms.maps.model.c_2 getArea() {
        return area;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public LatLng s() {
        return position;
    }

    /**
     * Copies values from the venue once, so later venue changes are not seen; a null venue throws
     * NullPointerException.
     */
    public MarkerInfo(Venue venue) {
        position = venue.getPosition();
        label = venue.getName();
        area = venue.getArea();
    }
}
