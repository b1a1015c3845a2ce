package com.google.android.gms.maps.model;

/**
 * Stand-in for play-services-maps (not served here): a marker image. Nothing is drawn, so it
 * keeps nothing.
 */
public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
