package app.data.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * Holder for a named map position plus the c_2 value, which MarkerInfo copies in its constructor.
 */
public class Venue {
    LatLng position;
    com.google.android.gms.maps.model.c_2 area;
    String name;

    public LatLng getPosition() {
        return position;
    }

    public com.google.android.gms.maps.model.c_2 getArea() {
        return area;
    }

    public String getName() {
        return name;
    }


    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setArea(com.google.android.gms.maps.model.c_2 area) {
        this.area = area;
    }

    public void setName(String name) {
        this.name = name;
    }
}
