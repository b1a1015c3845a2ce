/* Stand-in for play-services-maps (not served here). */
package com.google.android.gms.maps.model;

/**
 * What GoogleMap.addCircle draws. The radius is in metres. Colours and widths are taken and
 * dropped: nothing is drawn.
 */
public final class CircleOptions {

    private LatLng center;
    private double radius;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions fillColor(int color) {
        return this;
    }

    public CircleOptions strokeColor(int color) {
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        return this;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

}
