package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for play-services-maps (not served here): a polygon on a GoogleMap. It keeps a copy of
 * the points it was drawn with; remove() takes it off its map.
 */
public final class Polygon {

    private final ShapeOwner owner;
    private final List<LatLng> points;
    private final int fillColor;
    private final int strokeColor;
    private final float strokeWidth;

    /** Made by GoogleMap.addPolygon. */
    public Polygon(ShapeOwner owner, PolygonOptions options) {
        this.owner = owner;
        this.points = new ArrayList<>(options.getPoints());
        this.fillColor = options.getFillColor();
        this.strokeColor = options.getStrokeColor();
        this.strokeWidth = options.getStrokeWidth();
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void remove() {
        owner.removeShape(this);
    }
}
