/*
 * Checks where SplashActivity routes once its delay has passed: to Home when an access token is
 * stored, and to the welcome screen otherwise. It also checks that the configuration fetched at
 * start is stored in preferences, with fallbacks where a value is not a number.
 */
package com.synevia.prod;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.synevia.prod.utils.SharedPrefernceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;

public class SplashActivityTest extends AppTest {


    /**
     * Advancing the main looper's clock by 2000 ms runs the delayed routing, so the intent it
     * started can be read.
     */
    private Intent routeAfterDelay() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.advance(2000);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void withoutTokenOpensWelcome() {
        assertEquals(WellcomeActivity.class.getName(), routeAfterDelay().getComponent().getClassName());
    }

    @Test
    public void withTokenOpensHome() {
        // Any stored token, even a dummy one, routes to Home.
        new SharedPrefernceManager(RuntimeEnvironment.getApplication()).setColoocAccessToken("token");
        assertEquals(ColoocHomeActivity.class.getName(), routeAfterDelay().getComponent().getClassName());
    }

    @Test
    public void storesConfigParamsWithFallbacksForNonNumbers() throws Exception {
        // This backend serves a config data file whose parameters include non-numeric values.
        backend = TestSupport.startBackend(Paths.get("src/test/resources/config-data.json"));
        final SharedPrefernceManager prefs = new SharedPrefernceManager(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(SplashActivity.class).setup();
        // A non-empty factory key is taken as the sign that the config answer has been stored.
        TestSupport.idleUntil(() -> !prefs.getFactoryKey().isEmpty());

        assertEquals(8000, prefs.getBLEScanPeriod());
        assertEquals(0, prefs.getMapRefreshInterval());
        assertEquals(4, prefs.getNumOfDecimalsLocation());
        assertEquals("PRIORITY_HIGH_ACCURACY", prefs.getBLEPriority());
        assertEquals("0a1b2c3d", prefs.getFactoryKey());
    }
}
