package com.synevia.prod;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.location.Location;

import androidx.work.Data;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.clj.fastble.BleManager;
import com.synevia.prod.services.local.AlarmReceiver;
import com.synevia.prod.services.local.SparaPeriodicWorker;
import com.synevia.prod.utils.ProximityCalculator;
import com.synevia.prod.utils.SharedPrefernceManager;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.Executor;

/**
 * The background work: scheduled from the launch, ranging the trackers' beacons, reporting them
 * with the phone's location, and the Bluetooth greeting of a tracker close by.
 */
public class WorkerTest extends AppTest {

    private static final String UUID_SPARA = "6A1F3C2E-9B4D-4E7A-8C55-2D9E0F41B7A3";

    private Application app;
    private SharedPrefernceManager prefs;
    private String token;
    private String rexId;

    @Before
    public void setUp() throws Exception {
        // The backend starts first because loggedIn and ownTracker call it over HTTP.
        backend = TestSupport.startBackend();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        prefs = new SharedPrefernceManager(app);
        token = TestSupport.loggedIn("anna@example.com", "secret1");
        rexId = TestSupport.ownTracker(token, "356938035643801", "Rex", "3");
        // Ranged beacons carry this UUID, so storing it lets the app accept them.
        prefs.addUUID(UUID_SPARA);
    }

    /** The worker as WorkManager makes it, run once, at this place. */
    private SparaPeriodicWorker runWorker(double latitude, double longitude) {
        // Running every WorkManager task on the calling thread makes doWork finish before the
        // location is delivered.
        Executor direct = Runnable::run;
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.<String>emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, direct, new WorkManagerTaskExecutor(direct),
                WorkerFactory.getDefaultWorkerFactory(), (ctx, id, data) -> null, (ctx, id, info) -> null);
        SparaPeriodicWorker worker = new SparaPeriodicWorker(app, params);
        worker.doWork();
        Location here = new Location("fused");
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setAccuracy(12);
        // The worker gets a location directly instead of from a location provider, with latitude
        // and longitude taken from the caller and accuracy 12.
        worker.onLocationChanged(here);
        return worker;
    }

    /** Bluetooth ranges one beacon of tracker 4097 (major 16, minor 1 << 8 | status 3). */
    private void range(String address) {
        // The minor is 1 << 8 | 3 = 259, which is high byte 1 and low byte 3.
        // rangedBeaconIsReportedWithThePhonesPlace expects the 3 back as trackerStatus.
        Beacon beacon = new Beacon.Builder().setId1(UUID_SPARA).setId2("16").setId3(String.valueOf(1 << 8 | 3))
                .setTxPower(-59).setRssi(-65).setBluetoothAddress(address).build();
        // The beacon goes to every notifier registered so far, so runWorker must come before this
        // call.
        for (RangeNotifier notifier : BeaconManager.getInstanceForApplication(app).getRangingNotifiers()) {
            notifier.didRangeBeaconsInRegion(Collections.singletonList(beacon), new Region("myRangingUniqueId", null, null, null));
        }
    }

    private JSONObject rex() throws Exception {
        // The backend's own view of Rex, taken from the first element of resultList.
        return TestSupport.call("GET", "secure/trackers/info/" + rexId, token, null).json()
                .getJSONArray("resultList").getJSONObject(0);
    }

    @Test
    public void launchSchedulesTheWorkWhichRunsAndRanges() throws Exception {
        assertFalse(AlarmReceiver.isMyServiceRunning(app));
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Splash has to schedule the work, and the first assertion shows it was not running
        // before.
        TestSupport.idleUntil(() -> AlarmReceiver.isMyServiceRunning(app));
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        TestSupport.idleUntil(() -> !jobs.getAllPendingJobs().isEmpty());
        ServiceInfo service = app.getPackageManager().getServiceInfo(jobs.getAllPendingJobs().get(0).getService(), 0);
        // The job's service has to be guarded by BIND_JOB_SERVICE.
        assertEquals(Manifest.permission.BIND_JOB_SERVICE, service.permission);
        TestSupport.idleUntil(() -> !BeaconManager.getInstanceForApplication(app).getRangingNotifiers().isEmpty());
    }

    @Test
    public void rangedBeaconIsReportedWithThePhonesPlace() throws Exception {
        runWorker(59.35, 18.10);
        range("AA:BB:CC:00:11:22");

        // The location given to runWorker ends up on Rex at the backend.
        TestSupport.idleUntil(() -> rex().getDouble("latitude") == 59.35);
        assertEquals(18.10, rex().getDouble("longitude"), 0);
        assertEquals("3", rex().getString("trackerStatus"));
        assertEquals(rexId, prefs.getBeacons().get(0).getColoocId());
    }

    @Test
    public void trackerCloseByIsGreetedWithHashedUserDataAndFactoryKey() throws Exception {
        prefs.setSignupEmail("anna@example.com");
        prefs.setSignupPhoneNumber("+46701234567");
        prefs.setFactoryKey("5A3C91E7");
        runWorker(59.35, 18.10);
        String address = "38:3A:21:10:01:01";
        range(address);

        String service = "88c96e67-9843-3e91-6a40-e648cf69e245";
        String characteristic = "41966626-2873-01b6-474f-68d8575d6395";
        TestSupport.idleUntil(() -> BleManager.getInstance().getWrittenValue(address, service, characteristic) != null);
        // The expected digest input is the first 8 characters of the e-mail, the first 6 of the
        // phone number, then a fixed string.
        byte[] hash = MessageDigest.getInstance("SHA-256")
                .digest(("anna@exa" + "+46701" + "Rw60ockFxaZmlX45RD4JRVfsrFomdbzc").getBytes(StandardCharsets.UTF_8));
        // The written value is 8 bytes: the first 4 of that digest, then the factory key
        // "5A3C91E7" as the bytes 0x5A 0x3C 0x91 0xE7.
        byte[] expected = {hash[0], hash[1], hash[2], hash[3], 0x5A, 0x3C, (byte) 0x91, (byte) 0xE7};
        assertArrayEquals(expected, BleManager.getInstance().getWrittenValue(address, service, characteristic));
    }

    @Test
    public void runReleasesItsBeaconBindingWhenTheNextRunIsDue() {
        SparaPeriodicWorker worker = runWorker(59.35, 18.10);
        // 15 * 60 * 1000 = 900000 ms, which runs the main-looper work due within the next quarter
        // hour.
        TestSupport.advance(15 * 60 * 1000);
        assertFalse(BeaconManager.getInstanceForApplication(app).isBound(worker));
    }

    @Test
    public void storedBeaconsStayWhenOneWithoutIdIsRemoved() {
        com.synevia.prod.model.Beacon stored = new com.synevia.prod.model.Beacon();
        stored.setColoocId(rexId);
        prefs.addBeacon(stored);
        // The stored beacon still has to be first after this removeBeacon call.
        prefs.removeBeacon(new com.synevia.prod.model.Beacon(UUID_SPARA, "1", "16", "259", "-65", "2026-01-01T10:00:00", 12));
        assertEquals(rexId, prefs.getBeacons().get(0).getColoocId());
    }

    @Test
    public void proximityBands() {
        // With tx power -59, an rssi of 0 and of -50 both give Immediate, -65 gives Near and -80
        // gives Far.
        assertEquals("Immediate", ProximityCalculator.getProximityString(-59, 0));
        assertEquals("Immediate", ProximityCalculator.getProximityString(-59, -50));
        assertEquals("Near", ProximityCalculator.getProximityString(-59, -65));
        assertEquals("Far", ProximityCalculator.getProximityString(-59, -80));
    }

    @Test
    public void homesOwnDeviceNearbyOpensTheDeviceScreen() throws Exception {
        // This address matches the one range() reports, and there is one stored tracker.
        prefs.setBLEDevice("AA:BB:CC:00:11:22");
        prefs.setColoocCount(1);
        // Home is open before the beacon is ranged, so TestSupport.follow reads the device screen
        // from Home.
        Activity home = Robolectric.buildActivity(ColoocHomeActivity.class).setup().get();
        runWorker(59.35, 18.10);
        range("AA:BB:CC:00:11:22");

        Activity device = TestSupport.follow(home);
        assertEquals(DeviceControlActivity.class, device.getClass());
        assertEquals("AA:BB:CC:00:11:22", TestSupport.text(device, R.id.tvDeviceAddress));
    }
}
