/* Stand-in for play-services-maps (not served here). */
package com.google.android.gms.maps.model;

/**
 * A marker on a GoogleMap. It keeps the position, title, snippet and tag it was given; remove()
 * takes it off its map.
 */
public final class Marker {

    private final ShapeOwner owner;
    private final LatLng position;
    private final String title;
    private final String snippet;
    private Object tag;

    /** Made by GoogleMap.addMarker. */
    public Marker(ShapeOwner owner, MarkerOptions options) {
        this.owner = owner;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /** No info window is drawn, so there is none to hide. */
    public void hideInfoWindow() {
    }

    public void remove() {
        owner.removeShape(this);
    }
}
