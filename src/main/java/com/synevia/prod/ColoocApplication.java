package com.synevia.prod;

import android.app.Application;

import androidx.work.Configuration;

/**
 * The application object. ConfigURL reads its resources in a static initialiser, so it is kept
 * here from onCreate on, before any screen starts.
 */
public class ColoocApplication extends Application implements Configuration.Provider {

    private static ColoocApplication instance;

    public static ColoocApplication get() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        MyVolley.init(this);
    }

    /**
     * WorkManager starts on demand from this configuration (there is no manifest merger to
     * register its initializer).
     */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().setDefaultProcessName(getPackageName()).build();
    }
}
