/*
 * Robolectric tests for two home-screen buttons. The log button opens a screen that shows, clears
 * and reloads the log text kept in shared preferences. The info button opens a browser screen that
 * must load a fixed help URL. Each test builds the home activity fresh and reaches the next screen
 * from the intent that the click started.
 */
package com.synevia.prod;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.synevia.prod.utils.SharedPrefernceManager;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LogAndBrowserTest extends AppTest {

    @Test
    public void deviceLogShowsClearsAndRefreshes() throws Exception {
        Activity home = Robolectric.buildActivity(ColoocHomeActivity.class).setup().get();
        SharedPrefernceManager prefs = new SharedPrefernceManager(home);
        prefs.setSparaLogs("10:00 found tracker");
        home.findViewById(R.id.ibLogs).performClick();
        // LogActivity is built from the intent that home just started, so when it is created it
        // reads the log written to preferences above.
        Activity log = Robolectric.buildActivity(LogActivity.class, TestSupport.nextStarted(home)).setup().get();
        assertEquals("10:00 found tracker", TestSupport.text(log, R.id.logTextView));

        log.findViewById(R.id.ibDelete).performClick();
        assertEquals("", TestSupport.text(log, R.id.logTextView));
        assertEquals("", prefs.getSparaLogs());

        // The log is written again after the delete, which shows that refresh rereads preferences
        // and does not keep the cleared text.
        prefs.setSparaLogs("10:05 silent push");
        log.findViewById(R.id.ibRefresh).performClick();
        assertEquals("10:05 silent push", TestSupport.text(log, R.id.logTextView));
    }

    @Test
    public void helpOpensItsPageInTheBrowser() throws Exception {
        Activity home = Robolectric.buildActivity(ColoocHomeActivity.class).setup().get();
        home.findViewById(R.id.ibInfo).performClick();
        Activity browser = TestSupport.follow(home);
        WebView webView = browser.findViewById(R.id.webView);
        assertEquals("https://tracker-vendor.example/en/lite/", shadowOf(webView).getLastLoadedUrl());
    }
}
