/*
 * Starts the app as the tests do and prints what appears, without asserting anything. It starts
 * the backend, lets SplashActivity's delay pass, and opens whichever screen the splash intent
 * names. It then walks that screen's view tree and prints every visible, non-empty text. The
 * backend is stopped in a finally block, whether or not a step throws.
 */
package com.synevia.prod;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synevia.backend.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app here (README): the backend stand-in, then SplashActivity, whose delay passes;
 * prints the screen that comes up and its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        BackendStub backend = TestSupport.startBackend();
        try {
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            TestSupport.advance(2000);
            Intent next = shadowOf(splash).getNextStartedActivity();
            // The class is loaded from the intent's component name, so the screen the splash chose
            // is opened with that same intent.
            Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            System.out.println("Screen: " + screen.getClass().getSimpleName());
            print(screen.getWindow().getDecorView());
        } finally {
            backend.stop();
        }
    }

    /**
     * Depth-first over the views; a view that is INVISIBLE or GONE is skipped along with its whole
     * subtree.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextView subclasses such as Button and EditText are printed as well.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
