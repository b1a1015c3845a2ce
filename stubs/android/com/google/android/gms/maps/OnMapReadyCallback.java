package com.google.android.gms.maps;

/**
 * Stand-in for play-services-maps (not served here): told on the main thread once a map can be
 * used.
 */
public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
