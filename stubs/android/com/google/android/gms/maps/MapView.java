/* Stand-in for play-services-maps (not served here). */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain view with a map-coloured background holding a GoogleMap that draws nothing. The map
 * exists from onCreate on; getMapAsync callbacks are posted to the main thread once it does.
 */
public class MapView extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private GoogleMap map;

    public MapView(Context context) {
        super(context);
        setBackgroundColor(0xffe8e4d8);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xffe8e4d8);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundColor(0xffe8e4d8);
    }

    /** Makes the map and answers waiting callbacks. */
    public void onCreate(Bundle savedInstanceState) {
        if (map != null) {
            return;
        }
        map = new GoogleMap(handler, getContext());
        for (OnMapReadyCallback callback : waiting) {
            postReady(callback);
        }
        waiting.clear();
    }

    /** Nothing is drawn, so there is nothing to resume. */
    public void onResume() {
    }

    /** Nothing is drawn, so there is nothing to pause. */
    public void onPause() {
    }

    /** Drops callbacks not yet delivered; the map tells its listeners nothing more. */
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        waiting.clear();
    }

    /** Nothing is cached, so there is nothing to release. */
    public void onLowMemory() {
    }

    /** The camera is not kept, so there is nothing to save. */
    public void onSaveInstanceState(Bundle outState) {
    }

    /** Hands the map to callback on the main thread, after onCreate if that has not run yet. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) {
            waiting.add(callback);
        } else {
            postReady(callback);
        }
    }

    private void postReady(final OnMapReadyCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
