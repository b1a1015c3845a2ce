/* Stand-in for play-services-maps (not served here). */
package com.google.android.gms.maps.model;

/**
 * A circle on a GoogleMap, radius in metres. remove() takes it off its map.
 */
public final class Circle {

    private final ShapeOwner owner;
    private LatLng center;
    private double radius;

    /** Made by GoogleMap.addCircle. */
    public Circle(ShapeOwner owner, CircleOptions options) {
        this.owner = owner;
        this.center = options.getCenter();
        this.radius = options.getRadius();
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public void remove() {
        owner.removeShape(this);
    }
}
