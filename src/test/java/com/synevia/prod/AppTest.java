package com.synevia.prod;

import com.synevia.backend.BackendStub;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * A test of the app: a fresh event bus (the app's screens register on the default one, and
 * Robolectric keeps library statics from test to test), and the backend stand-in when started.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected BackendStub backend;

    @Before
    public void freshEventBus() throws Exception {
        Field defaultInstance = EventBus.class.getDeclaredField("defaultInstance");
        defaultInstance.setAccessible(true);
        defaultInstance.set(null, null);
    }

    @After
    public void stopBackend() {
        if (backend != null) {
            backend.stop();
        }
    }
}
