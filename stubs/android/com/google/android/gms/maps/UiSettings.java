/* Stand-in for play-services-maps (not served here). */
package com.google.android.gms.maps;

/**
 * Which of the map's own controls are shown. Nothing is drawn, so the switches are taken and
 * dropped.
 */
public final class UiSettings {

    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
