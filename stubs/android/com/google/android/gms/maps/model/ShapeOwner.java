/* Stand-in for play-services-maps (not served here): its own part, not of the real API. */
package com.google.android.gms.maps.model;

/**
 * The map that holds a marker, circle or polygon, so that the shape's remove() can take itself off
 * it. GoogleMap implements it.
 */
public interface ShapeOwner {

    void removeShape(Object shape);
}
