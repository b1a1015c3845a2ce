package com.synevia.prod;

import androidx.work.impl.WorkManagerImpl;

import com.clj.fastble.BleManager;
import com.synevia.backend.BackendStub;

import org.altbeacon.beacon.BeaconManager;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * A test of the app: fresh library singletons (the event bus that the screens register on, the
 * beacon manager, the Bluetooth manager and WorkManager: Robolectric keeps library statics from
 * test to test), and the backend stand-in when started.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected BackendStub backend;

    @Before
    public void freshSingletons() throws Exception {
        clear(EventBus.class, "defaultInstance");
        clear(BeaconManager.class, "sInstance");
        clear(BleManager.class, "instance");
        clear(WorkManagerImpl.class, "sDefaultInstance");
        clear(WorkManagerImpl.class, "sDelegatedInstance");
    }

    private static void clear(Class<?> owner, String field) throws Exception {
        Field instance = owner.getDeclaredField(field);
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * An answer that comes after its test would reach that test's screens during the next one, whose
     * main looper was reset: a progress dialog dismissed then removes a traversal barrier that the
     * reset already removed. So no request of the app outlives its test.
     */
    @After
    public void stopBackend() {
        MyVolley.getRequestQueue().cancelAll(request -> true);
        if (backend != null) {
            backend.stop();
        }
    }
}
