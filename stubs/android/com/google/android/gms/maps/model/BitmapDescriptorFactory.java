/* Stand-in for play-services-maps (not served here). */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Makes marker images from a bitmap or a drawable resource.
 */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor();
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }
}
