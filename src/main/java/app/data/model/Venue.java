package app.data.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Holder for a named map position plus its Marker, which MarkerInfo copies in its constructor.
 */
public class Venue {
    LatLng position;
    Marker area;
    String name;

    public LatLng getPosition() {
        return position;
    }

    public Marker getArea() {
        return area;
    }

    public String getName() {
        return name;
    }


    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setArea(Marker area) {
        this.area = area;
    }

    public void setName(String name) {
        this.name = name;
    }
}
