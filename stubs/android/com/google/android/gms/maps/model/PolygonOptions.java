/* Stand-in for play-services-maps (not served here). */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * What GoogleMap.addPolygon draws, its outline joining the points in the order added. Colours and
 * widths are taken and dropped: nothing is drawn.
 */
public final class PolygonOptions {

    private final List<LatLng> points = new ArrayList<>();

    public PolygonOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    public PolygonOptions fillColor(int color) {
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        return this;
    }

    public PolygonOptions strokeWidth(float width) {
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

}
