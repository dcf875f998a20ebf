/*
 * Adapts a Venue for the Maps clustering library by copying its position, name and Marker once in
 * the constructor, so later setter calls on that Venue are not reflected here.
 */
package app.data.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterItem;

/**
 * Map item built from a Venue; getPosition() is the ClusterItem method that returns its position.
 */
public class MarkerInfo implements ClusterItem {
    private LatLng position = null;
    public String label = null;
    public Marker area = null;

    public Marker getArea() {
        return area;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public String getTitle() {
        return label;
    }

    /**
     * Always returns null, so no snippet text comes from this item.
     */
    @Override
    public String getSnippet() {
        return null;
    }

    public MarkerInfo(Venue venue) {
        position = venue.getPosition();
        label = venue.getName();
        area = venue.getArea();
    }
}
