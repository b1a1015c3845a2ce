/* Stand-in for play-services-maps (not served here). */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A polygon on a GoogleMap. It keeps a copy of the points it was drawn with; remove() takes it off
 * its map.
 */
public final class Polygon {

    private final ShapeOwner owner;
    private final List<LatLng> points;

    /** Made by GoogleMap.addPolygon. */
    public Polygon(ShapeOwner owner, PolygonOptions options) {
        this.owner = owner;
        this.points = new ArrayList<>(options.getPoints());
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void remove() {
        owner.removeShape(this);
    }
}
