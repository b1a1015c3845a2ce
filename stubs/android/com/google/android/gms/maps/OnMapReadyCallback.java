/* Stand-in for play-services-maps (not served here). */
package com.google.android.gms.maps;

/**
 * Told on the main thread once a map can be used.
 */
public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
