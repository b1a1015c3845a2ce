package com.google.android.gms.maps.model;

/**
 * Part of the play-services-maps stand-in, not of the real API: the map that holds a marker,
 * circle or polygon, so that the shape's remove() can take itself off it. GoogleMap implements it.
 */
public interface ShapeOwner {

    void removeShape(Object shape);
}
