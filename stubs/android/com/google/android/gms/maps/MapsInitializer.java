/* Stand-in for play-services-maps (not served here). */
package com.google.android.gms.maps;

import android.content.Context;

/**
 * The real one loads the map renderer from Google Play services; this one has nothing to load and
 * always reports success (0).
 */
public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        return 0;
    }
}
