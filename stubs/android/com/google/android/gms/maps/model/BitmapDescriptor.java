/* Stand-in for play-services-maps (not served here). */
package com.google.android.gms.maps.model;

/**
 * A marker image. Nothing is drawn, so it keeps nothing.
 */
public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
