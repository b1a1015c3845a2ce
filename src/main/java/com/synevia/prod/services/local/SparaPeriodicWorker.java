/*
 * Runs as a WorkManager job that, on each run, connects a fused-location client, binds an
 * AltBeacon manager in background mode and reports a service status to the backend. Scan and
 * location settings are read from SharedPrefernceManager in the constructor, with defaults kept
 * when a stored value is zero or empty. Location callbacks keep the latest fix in mBestReading.
 * The range notifier pairs each ranged beacon with that fix, derives an id and a status from major
 * and minor, and POSTs a record when the beacon is new, has moved, has changed status or is due a
 * refresh. Devices whose address has a set prefix also get a GATT write/read handshake. A
 * main-looper runnable releases the beacon binding and the location client 15 minutes after doWork
 * returns.
 */
package com.synevia.prod.services.local;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.ConfigurationCompat;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.HexUtil;
import com.synevia.prod.BluetoothLeService;
import com.synevia.prod.ColoocApplication;
import com.synevia.prod.ColoocHomeActivity;
import com.synevia.prod.LoginController;
import com.synevia.prod.MyVolley;
import com.synevia.prod.model.Beacon;
import com.synevia.prod.network.ColoocJsonArrayRequest;
import com.synevia.prod.utils.ApiManager;
import com.synevia.prod.utils.ConfigURL;
import com.synevia.prod.utils.DateTimeFormattter;
import com.synevia.prod.utils.DecimalUtils;
import com.synevia.prod.utils.MessageEvent;
import com.synevia.prod.utils.ProximityCalculator;
import com.synevia.prod.utils.SharedPrefernceManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.service.scanner.NonBeaconLeScanCallback;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own BeaconConsumer and Google API callback target, so both the beacon manager and
 * the location client call back into this one instance.
 */
public class SparaPeriodicWorker extends Worker implements BeaconConsumer, LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {


    private static final String TAG = SparaPeriodicWorker.class.getSimpleName();

    public static final String AUTHENTICATE_UUID = "9e1547ba-c365-57b5-2947-c5e1c1e1d528";
    /**
     * Service and characteristic pair used for the GATT handshake in the range callback: an 8-byte
     * value is written to this characteristic, then read back.
     */
    private static final String ACK_CHARCTERISTiC_UUID = "41966626-2873-01b6-474f-68d8575d6395";
    private static final String SPARA_ACTIVATION_SERVICE = "88c96e67-9843-3e91-6a40-e648cf69e245";

    private final String LIST_NAME = "NAME";
    private final String LIST_UUID = "UUID";

    /**
     * Reloaded from preferences on every range callback, so it mirrors the stored beacons rather
     * than holding state across callbacks.
     */
    private List<Beacon> beaconsList;

    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    /**
     * Latest fix, seeded by getLastLocation in onConnected and replaced by onLocationChanged;
     * while it is null, ranged beacons are ignored.
     */
    private Location mBestReading;

    private Context context;

    /**
     * Durations are in milliseconds: ONE_MIN is 60000, so FIVE_MIN is 300000.
     */
    private static final long ONE_MIN = 1000 * 60;
    private static final long TWO_MIN = ONE_MIN * 2;
    private static final long FIVE_MIN = ONE_MIN * 5;


    /**
     * Static and non-final, so a preference override written by the constructor also applies to
     * later instances in the same process.
     */
    private static long POLLING_FREQ = 5 * ONE_MIN;
    /**
     * 3 * 10000 = 30000 ms, the fastest rate at which location updates are accepted.
     */
    private static final long FASTEST_UPDATE_FREQ = 3 * 10000;
    private static final float MIN_ACCURACY = 25.0f;
    private static final float MIN_LAST_READ_ACCURACY = 500.0f;
    private static int MIN_DISTANCE = 10;

    /**
     * Up to three integer digits before the point and up to six fraction digits, used by
     * getSixDigitDecimal.
     */
    DecimalFormat df = new DecimalFormat("###.######");
    /**
     * Despite the name, this value is passed to LocationRequest.setPriority in onConnected.
     */
    private int BLE_PRIORITY = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
    private int NUMBER_OF_DECIMAL_POINT = 5;

    /**
     * Defaults, in milliseconds, for the pause between background scans, the scan length and the
     * minimum age before an unchanged beacon is re-sent; the constructor may replace them from
     * preferences.
     */
    private long waitInterval = 30 * 1000;
    private long waitIntervalForeground = (20 * 1000);
    private long scanPeriod = 8000;
    private int backendRefreshInterval = (5 * 60) * 1000;
    private String factoryKey;

    private BluetoothLeService mBluetoothLeService;
    private ArrayList<ArrayList<BluetoothGattCharacteristic>> mGattCharacteristics;

    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;
    private boolean serviceActvated = false;


    private SharedPrefernceManager mPrefernceManager;
    private Intent intent;
    private LoginController loginController;
    /**
     * Filled with address-to-false entries for each device a GATT connection is attempted with;
     * created fresh in doWork.
     */
    private HashMap<String, Boolean> devicesBLE;
    private static String estimoteBeaconLayout = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24";
    private BeaconManager beaconManager;
    /**
     * Regions built with null identifiers, so they match any beacon.
     */
    private Region monitor;
    private static String monitor_region = "colooc_monitor";
    private static String ranger_region = "colooc_ranger";
    private Region ranger;


    /**
     * Runs before doWork and sets every tunable from preferences; it also builds the Google API
     * client, which doWork relies on because it calls connect() without a null check.
     */
    public SparaPeriodicWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        Log.d(TAG, "*********Beacocn service started***********");
        mPrefernceManager = new SharedPrefernceManager(getApplicationContext());
        factoryKey = mPrefernceManager.getFactoryKey();

        // A stored value of zero means unset and keeps the default of 300000 ms.
        if (mPrefernceManager.getBackendRefreshInterval() != 0) {
            backendRefreshInterval = mPrefernceManager.getBackendRefreshInterval();
        }

        Log.i("backendRefreshInterval", mPrefernceManager.getSmallestDisplacement() + "");

        // Writes the static fields, so the location request built in onConnected uses the
        // preference values.
        if (mPrefernceManager.getLocationInterval() != 0) {
            POLLING_FREQ = mPrefernceManager.getLocationInterval();
        }

        if (mPrefernceManager.getSmallestDisplacement() != 0) {
            MIN_DISTANCE = mPrefernceManager.getSmallestDisplacement();
        }

        // An empty string keeps the balanced default; any string that matches no case also falls
        // back to balanced.
        if (!mPrefernceManager.getBLEPriority().isEmpty()) {
            switch (mPrefernceManager.getBLEPriority()) {
                case "PRIORITY_BALANCED_POWER_ACCURACY":
                    BLE_PRIORITY = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
                    break;
                case "PRIORITY_HIGH_ACCURACY":
                    BLE_PRIORITY = LocationRequest.PRIORITY_HIGH_ACCURACY;
                    break;
                case "PRIORITY_LOW_POWER":
                    BLE_PRIORITY = LocationRequest.PRIORITY_LOW_POWER;
                    break;
                case "PRIORITY_NO_POWER":
                    BLE_PRIORITY = LocationRequest.PRIORITY_NO_POWER;
                    break;
                default:
                    BLE_PRIORITY = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
            }
        }

        if (mPrefernceManager.getBLEWaitPeriod() != 0) {
            waitInterval = mPrefernceManager.getBLEWaitPeriod();
        }

        if (mPrefernceManager.getBLEScanPeriod() != 0) {
            scanPeriod = mPrefernceManager.getBLEScanPeriod();
        }
        // Always true here, since the field starts null, so every instance builds its own client.
        if (mGoogleApiClient == null) {
            buildGoogleApiClient();
        }

        // Controls how many decimal places the range callback rounds to when it compares an old
        // and a new position.
        if (mPrefernceManager.getNumOfDecimalsLocation() != 0) {
            NUMBER_OF_DECIMAL_POINT = mPrefernceManager.getNumOfDecimalsLocation();
        }
    }

    @NonNull
    @Override
    public Result doWork() {

        // Connection is asynchronous; location updates begin in onConnected, and only if Play
        // services are available and fine location is granted.
        mGoogleApiClient.connect();
        loginController = new LoginController(getApplicationContext());
        // Background scan timing must be set before bind, so the first scan cycle uses the
        // configured scanPeriod and waitInterval.
        beaconManager = BeaconManager.getInstanceForApplication(getApplicationContext());
        beaconManager.setBackgroundScanPeriod(scanPeriod);
        beaconManager.setBackgroundBetweenScanPeriod(waitInterval);
        beaconManager.setBackgroundMode(true);
        beaconManager.bind(this);
        devicesBLE = new HashMap<>();
        // FastBle must be initialised before the range callback uses its adapter, connect, write
        // and read calls.
        BleManager.getInstance().init(ColoocApplication.get());

        // Both listeners ignore the outcome, so the status report is fire-and-forget.
        ApiManager.getInstance(getApplicationContext()).sendServiceStatus(statusRequestSuccessListener(),
                statusRequestErrorListener(), getApplicationContext());

        // This run's location client, location updates and beacon binding are released when the
        // next run is due (AlarmReceiver repeats the work every 15 minutes), so they do not pile up.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                // Runs on the main looper long after doWork has returned success; location updates
                // are removed only when the client is still connected, since removal needs a
                // connected client.
                beaconManager.unbind(SparaPeriodicWorker.this);
                if (mGoogleApiClient.isConnected()) {
                    LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, SparaPeriodicWorker.this);
                }
                mGoogleApiClient.disconnect();
            }
        }, 15 * ONE_MIN);

        // Returns at once, so WorkManager sees the job as finished while scanning and location
        // callbacks continue until the delayed cleanup.
        return Result.success();
    }


    private Response.ErrorListener statusRequestErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
    }


    private Response.Listener<JSONObject> statusRequestSuccessListener() {

        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
            }
        };
    }

    /**
     * WorkManager calls this when it stops the work; the null check covers a stop before doWork
     * has assigned beaconManager.
     */
    @Override
    public void onStopped() {
        super.onStopped();
        if (beaconManager != null) {
            beaconManager.unbind(this);
        }
    }

    private void startScanner() {
        try {
            // Null identifiers make both regions match every beacon.
            ranger = new Region(ranger_region, null, null, null);
            monitor = new Region(monitor_region, null, null, null);
            beaconManager.startRangingBeaconsInRegion(ranger);
            beaconManager.startMonitoringBeaconsInRegion(monitor);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopScanner() {
        try {
            beaconManager.stopRangingBeaconsInRegion(ranger);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onBeaconServiceConnect() {
        // Called once per ranging cycle with the beacons seen in it; the whitelist, the stored
        // beacons and the factory key are all re-read from preferences each time, so changes made
        // elsewhere apply on the next cycle.
        beaconManager.setRangeNotifier(new RangeNotifier() {
            @Override
            public void didRangeBeaconsInRegion(Collection<org.altbeacon.beacon.Beacon> beacons, Region region) {

                List<String> uuids = mPrefernceManager.getUUIDS();
                beaconsList = new ArrayList<>();
                beaconsList = mPrefernceManager.getBeacons();
                if (beaconsList == null) {
                    beaconsList = new ArrayList<>();
                }
                factoryKey = mPrefernceManager.getFactoryKey();
                // The factory key must be a hex string of even length, or hexStringToByteArray
                // throws here, before any beacon is handled.
                Log.i("Fac---->", "" + hexStringToByteArray(factoryKey).length);

                // Both an empty cycle and a missing location fix skip the whole batch; one Date is
                // shared, so every beacon in a cycle gets the same timestamp.
                if (beacons.size() > 0 && mBestReading != null) {
                    Date date = new Date();

                    for (org.altbeacon.beacon.Beacon beacon : beacons) {

                        Beacon beaconModel = new Beacon();

                        Log.i("service-->", "run in worker");
                        Log.e("beacon uuid  S", "" + beacon.getServiceUuid());
                        Log.e("beacon uuid P", "" + beacon.getId1().toString().toUpperCase());
                        // The UUID is upper-cased so it can match the whitelist entries returned
                        // by getUUIDS.
                        beaconModel.setuuid(beacon.getId1().toString().toUpperCase());
                        beaconModel.setmajor(beacon.getId2().toString());
                        beaconModel.setminor(beacon.getId3().toString());
                        beaconModel.setLat(DecimalUtils.round(mBestReading.getLatitude(), 8));
                        beaconModel.setLang(DecimalUtils.round(mBestReading.getLongitude(), 8));
                        beaconModel.setAccuracy(mBestReading.getAccuracy());
                        beaconModel.settimestamp(DateTimeFormattter.convertDateToDesireFormat(date));
                        // Proximity comes from the advertised TX power and the measured RSSI.
                        beaconModel.setProximityString(ProximityCalculator.getProximityString(beacon.getTxPower(), beacon.getRssi()));
                        // Example: major 1 and minor 4660 (0x1234) give id 274 and status 52; see
                        // generateColoocId and generateStatus.
                        beaconModel.setColoocId(generateColoocId(beaconModel.getmajor(), beaconModel.getminor()));
                        Log.i("detect->", beaconModel.getColoocId() + " minor -> " + beaconModel.getminor());
                        beaconModel.setStatus(generateStatus(beaconModel.getminor()));

                        // Only devices whose address starts with this prefix get the GATT
                        // handshake; every ranged beacon, prefix or not, still goes through the
                        // whitelist check below.
                        if (beacon.getBluetoothAddress().startsWith("38:3A:21:")) {

                            BluetoothDevice device = BleManager.getInstance().getBluetoothAdapter().getRemoteDevice(beacon.getBluetoothAddress());
                            devicesBLE.put(beacon.getBluetoothAddress(), false);
                            final BleDevice bleDevice = new BleDevice(device);
                            // The handshake needs both a stored signup email and a stored phone
                            // number; if either is null it is skipped.
                            if (mPrefernceManager.getSignupEmail() != null) {
                                if (mPrefernceManager.getSignupPhoneNumber() != null) {
                                    // 4 bytes of the hashed user data followed by the factory key
                                    final byte[] value = new byte[8];
                                    // Takes the first half of each string, rounded down: an email
                                    // of length 9 gives its first 4 characters.
                                    String tempemail = mPrefernceManager.getSignupEmail().substring(0, mPrefernceManager.getSignupEmail().length() / 2);
                                    String tempphone = mPrefernceManager.getSignupPhoneNumber().substring(0, mPrefernceManager.getSignupPhoneNumber().length() / 2);
                                    String hashInput = tempemail + tempphone + "Rw60ockFxaZmlX45RD4JRVfsrFomdbzc";
                                    // The SHA-256 digest is 32 bytes, of which only the first 4
                                    // are used.
                                    byte[] hash = getHash(hashInput);
                                    byte[] slice = Arrays.copyOfRange(hash, 0, 4);
                                    byte[] factoryKeyBytes = hexStringToByteArray(factoryKey);
                                    Log.i("slice-->", "" + slice.length);
                                    System.arraycopy(slice, 0, value, 0, slice.length);
                                    // The factory key fills the bytes after the 4 hash bytes, so
                                    // it must decode to at most 4 bytes (8 hex digits), or
                                    // arraycopy throws.
                                    System.arraycopy(factoryKeyBytes, 0, value, slice.length, factoryKeyBytes.length);

                                    // Connection, write and read are chained through callbacks, so
                                    // each step runs only after the previous one succeeds; connect
                                    // and write failures stop the chain and end the handshake.
                                    BleManager.getInstance().connect(bleDevice, new BleGattCallback() {
                                        @Override
                                        public void onStartConnect() {

                                        }

                                        @Override
                                        public void onConnectFail(BleDevice bleDevice, BleException exception) {
                                        }

                                        @Override
                                        public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {

                                            // The last argument is passed as false to FastBle's
                                            // write.
                                            BleManager.getInstance().write(bleDevice, SPARA_ACTIVATION_SERVICE,
                                                    ACK_CHARCTERISTiC_UUID, value, false, new BleWriteCallback() {
                                                        @Override
                                                        public void onWriteSuccess(int current, int total, byte[] justWrite) {

                                                            // A Handler with no looper argument binds to the
                                                            // looper of the thread running the write callback.
                                                            Handler handler = new Handler();
                                                            handler.postDelayed(new Runnable() {
                                                                public void run() {

                                                                    // Reads back the same characteristic one second
                                                                    // after the write.
                                                                    BleManager.getInstance().read(bleDevice, SPARA_ACTIVATION_SERVICE,
                                                                            ACK_CHARCTERISTiC_UUID, new BleReadCallback() {
                                                                                @Override
                                                                                public void onReadSuccess(byte[] data) {

                                                                                    // The bytes read are sent hex-encoded with the
                                                                                    // beacon's derived id; the connection is closed
                                                                                    // right after the request is queued, whether or not
                                                                                    // the backend answers.
                                                                                    ApiManager.getInstance(getApplicationContext()).updateTrackerClosedStatus(beaconModel.getColoocId(), String.valueOf(HexUtil.encodeHex(data)), configRequestSuccessListener(),
                                                                                            configRequestErrorListener(), getApplicationContext());

                                                                                    BleManager.getInstance().disconnect(bleDevice);
                                                                                }

                                                                                @Override
                                                                                public void onReadFailure(BleException exception) {

                                                                                    // On a failed read the device is still disconnected,
                                                                                    // so no connection stays open.
                                                                                    BleManager.getInstance().disconnect(bleDevice);
                                                                                }
                                                                            });
                                                                }
                                                            }, 1000);
                                                        }

                                                        @Override
                                                        public void onWriteFailure(BleException exception) {

                                                        }
                                                    });
                                        }

                                        @Override
                                        public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                                        }
                                    });
                                }
                            }

                        }

                        try {
                            // Only whitelisted UUIDs are stored or reported; the
                            // NullPointerException catch below covers null values met in this
                            // block.
                            if (uuids.contains(beaconModel.getuuid())) {

                                // Membership uses Beacon's equals, so a beacon counts as known
                                // when it equals a stored entry, even though the new model has a
                                // new position, time and status.
                                if (!beaconsList.contains(beaconModel)) {
                                    createColoocDeliverRequest(beaconModel);
                                    mPrefernceManager.addBeacon(beaconModel);
                                } else {

                                    // Looks up the stored copy that equals the new model, to
                                    // compare its position, status and timestamp.
                                    int index = beaconsList.indexOf(beaconModel);

                                    Log.i("index-->", index + "");

                                    if (index >= 0) {
                                        Beacon oldbeacon = beaconsList.get(index);
                                        // Computed before the change check but used only when
                                        // position and status are unchanged; it is compared with
                                        // backendRefreshInterval directly, so both must be in the
                                        // same unit.
                                        long timeDiff = DateTimeFormattter.calculateTimeDifferercs(oldbeacon.gettimestamp(), beaconModel.gettimestamp());
                                        Log.i("Testtest1", oldbeacon.getLat() + "");
                                        Log.i("Testtest2", NUMBER_OF_DECIMAL_POINT + "");
                                        Log.i("Testtest", DecimalUtils.round(oldbeacon.getLat(), NUMBER_OF_DECIMAL_POINT + 1) + "");
                                        // Positions are compared after rounding to
                                        // NUMBER_OF_DECIMAL_POINT places, so smaller shifts count
                                        // as no move; a status change alone is enough to trigger a
                                        // report.
                                        if (DecimalUtils.round(oldbeacon.getLat(), NUMBER_OF_DECIMAL_POINT) != DecimalUtils.round(beaconModel.getLat(), NUMBER_OF_DECIMAL_POINT) || DecimalUtils.round(oldbeacon.getLang(), NUMBER_OF_DECIMAL_POINT) != DecimalUtils.round(beaconModel.getLang(), NUMBER_OF_DECIMAL_POINT) || !(oldbeacon.getStatus().equals(beaconModel.getStatus()))) {

                                            // The stored copy is replaced before the request is
                                            // sent, so the new timestamp becomes the baseline for
                                            // the next refresh check.
                                            mPrefernceManager.removeBeacon(oldbeacon);
                                            mPrefernceManager.addBeacon(beaconModel);
                                            createColoocDeliverRequest(beaconModel);
                                        } else {
                                            // Unchanged beacons are re-sent only once the refresh
                                            // interval has passed since the stored timestamp;
                                            // otherwise the older record and its timestamp are
                                            // kept.
                                            if (timeDiff >= backendRefreshInterval) {
                                                Log.i("timeDiff ", "" + timeDiff);
                                                Log.i("backDiff ", "" + backendRefreshInterval);

                                                createColoocDeliverRequest(beaconModel);
                                                mPrefernceManager.removeBeacon(oldbeacon);
                                                mPrefernceManager.addBeacon(beaconModel);
                                            }
                                        }
                                    }
                                }

                            }
                        } catch (NullPointerException ex) {
                            Log.e("NULL ", ex.toString());
                        }

                        // Runs for every ranged beacon, whitelisted or not, and tells subscribers
                        // that the device held in ColoocHomeActivity.DEVICE is in range.
                        if (beacon.getBluetoothAddress().equals(ColoocHomeActivity.DEVICE)) {

                            EventBus.getDefault().post(new MessageEvent(MessageEvent.BLE_DEVICE_FOUND, ColoocHomeActivity.DEVICE));

                        }
                    }
                }

            }
        });
        // Covers devices that match no beacon layout, so the target device is found even when it
        // does not advertise as a beacon.
        beaconManager.setNonBeaconLeScanCallback(new NonBeaconLeScanCallback() {
            @Override
            public void onNonBeaconLeScan(BluetoothDevice bluetoothDevice, int i, byte[] bytes) {
                if (bluetoothDevice.getAddress().equals(ColoocHomeActivity.DEVICE)) {
                    EventBus.getDefault().post(new MessageEvent(MessageEvent.BLE_DEVICE_FOUND, ColoocHomeActivity.DEVICE));
                }
            }
        });

        try {
            // Starts ranging on its own region with null identifiers, so the notifier above is
            // called for any beacon.
            beaconManager.startRangingBeaconsInRegion(new Region("myRangingUniqueId", null, null, null));
        } catch (RemoteException e) {
            Log.i(" error ->", e.toString());
        }
    }

    @Override
    public boolean bindService(Intent intent, ServiceConnection serviceConnection, int i) {
        return false;
    }

    private Response.ErrorListener configRequestErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        };
    }

    private Response.Listener<JSONObject> configRequestSuccessListener() {

        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // Starts as an empty string so that a response with no status field still leaves a
                // non-null value.
                String statusmsg = "";
                try {
                    statusmsg = response.getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                statusmsg.equals("0");

            }
        };
    }

    @Override
    public void unbindService(ServiceConnection serviceConnection) {

    }

    /**
     * Hashes the string's bytes in the platform default charset and returns the 32-byte SHA-256
     * digest.
     */
    public byte[] getHash(String msg) {
        MessageDigest sha256 = null;
        try {
            sha256 = MessageDigest.getInstance("SHA-256");

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        sha256.reset();
        byte[] digest = sha256.digest(msg.getBytes());

        return digest;
    }

    /**
     * Parses the first six colon-separated hex parts into bytes 0 to 5; the remaining bytes stay
     * zero. Example: "01:02:03:0A:0B:FF" gives 1, 2, 3, 10, 11, -1. Input with fewer than six
     * parts throws ArrayIndexOutOfBoundsException.
     */
    private byte[] macAddressToByteArray(String uid) {
        String[] macAddressParts = uid.split(":");


        // convert hex string to byte values
        byte[] macAddressBytes = new byte[35];
        for (int i = 0; i < 6; i++) {
            Integer hex = Integer.parseInt(macAddressParts[i], 16);
            macAddressBytes[i] = hex.byteValue();
        }
        return macAddressBytes;

    }

    /**
     * Left-pads a binary string with zeros to 16 characters; when the string is already 16 or
     * longer, the count is zero or negative, so the loop adds nothing.
     */
    private String reminingByteAppender(String binaryMessage) {
        String padding = "";
        int count = 16 - (binaryMessage.length());

        for (int i = 1; i <= count; i++) {
            padding = padding + "0";
        }

        return padding + binaryMessage;
    }

    /**
     * Joins the 16-bit major with the high 8 bits of the 16-bit minor into a 24-bit number, giving
     * major * 256 + (minor >> 8) for values up to 65535. Example: major 1 and minor 4660 give
     * "0000000000000001" + "00010010" = 274.
     */
    private String generateColoocId(String major, String minor) {

        int majorInt = Integer.parseInt(major);
        int minorInt = Integer.parseInt(minor);
        String majorBinary = Integer.toBinaryString(majorInt);
        String minorBinary = Integer.toBinaryString(minorInt);

        // Padding to 16 bits means the minor's halves split at the byte boundary, so the first
        // half is always its high byte.
        if (majorBinary.length() < 16) {
            majorBinary = reminingByteAppender(majorBinary);
        }

        if (minorBinary.length() < 16) {
            minorBinary = reminingByteAppender(minorBinary);
        }
        // For 4660 the padded form is "0001001000110100", and its first half "00010010" is 18.
        String minorBinaryHalf = minorBinary.substring(0, minorBinary.length() / 2);
        Log.i("major --->", major);
        Log.i("minor --->", minorBinary);
        Log.i("id part1 --->", majorBinary);
        Log.i("id part2 1 --->", minorBinary);
        Log.i("id part2 --->", minorBinaryHalf);

        String finalId = majorBinary + minorBinaryHalf;

        return "" + Integer.parseInt(finalId, 2);
    }

    /**
     * Returns the low 8 bits of the minor in decimal. Example: 4660 (0x1234) keeps "00110100" and
     * returns 52.
     */
    private String generateStatus(String minor) {

        int minorInt = Integer.parseInt(minor);

        String statusBinary = Integer.toBinaryString(minorInt);


        if (statusBinary.length() < 16) {
            statusBinary = reminingByteAppender(statusBinary);
        }

        // Takes characters 8 to 15 of the padded string; this depends on the 16-character padding
        // above.
        statusBinary = statusBinary.substring(8, 16);

        Log.i("status binary --->", statusBinary);
        return "" + Integer.parseInt(statusBinary, 2);
    }

    /**
     * Sends one beacon record as a single-element JSON array; a failed put is only logged, so the
     * array is still sent with whatever fields were set.
     */
    private void createColoocDeliverRequest(Beacon mBeacon) {
        RequestQueue mRequestQueue = MyVolley.getRequestQueue();
        JSONArray data = new JSONArray();
        JSONObject obj = new JSONObject();
        try {
            obj.put("detectedTime", mBeacon.gettimestamp());
            obj.put("latitude", mBeacon.getLat());
            obj.put("longitude", mBeacon.getLang());
            obj.put("proximity", mBeacon.getProximityString());
            obj.put("regionState", "1234");
            // sendingTime is when the request is built, while detectedTime is the timestamp from
            // the ranging cycle.
            obj.put("sendingTime", DateTimeFormattter.convertDateToDesireFormat(new Date()));
            obj.put("sendingUserId", mPrefernceManager.getUserId());

            obj.put("status", mBeacon.getStatus());
            obj.put("coloocId", mBeacon.getColoocId());
            obj.put("accuracy", mBeacon.getAccuracy());


        } catch (JSONException e) {
            e.printStackTrace();
        }

        data.put(obj);

        Log.i("dataS ", data.toString());

        // The success listener takes a String, and the body is the JSON array built above.
        ColoocJsonArrayRequest request = new ColoocJsonArrayRequest(Request.Method.POST, ConfigURL.COLOOC_SAVE ,
                data, coloocDeliverRequestSuccessLisnter(), coloocDeliverRequestErrorListener()) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // Headers are built when Volley asks for them, so the current access token and
                // system locale are used.
                Configuration config = Resources.getSystem().getConfiguration();
                Locale locale = ConfigurationCompat.getLocales(config).get(0);

                headers.put("Authorization", "Bearer " + mPrefernceManager.getColoocAccessToken());
                // Sends only the language code of the first system locale, such as "fr".
                headers.put("Accept-Language", locale.getLanguage());
                headers.put("User-Agent", "Android :" + Build.VERSION.RELEASE);
                headers.put("x-app-type", "cpod");
                return headers;
            }

        };

        mRequestQueue.add(request);
    }

    private Response.ErrorListener coloocDeliverRequestErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Colooc send Errror--->", "Error");
                if (error != null) {
                    Log.d("Colooc send Errror--->", error.toString());
                    // Only an authentication failure triggers createLoginRequest; other errors are
                    // logged and dropped.
                    if (error instanceof AuthFailureError) {
                        loginController.createLoginRequest();
                    }
                }

            }
        };
    }

    private Response.Listener<String> coloocDeliverRequestSuccessLisnter() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if (response != null) {
                    Log.d("response size", response.toString() + "");
                    try {

                        Log.i("Success send 00--->", response.toString());
                    } catch (Exception e) {
                        Log.e("J exception", e.toString());
                    }
                }
            }
        };
    }

    /**
     * Each update replaces the previous fix, so the next ranging cycle tags beacons with the
     * newest position.
     */
    @Override
    public void onLocationChanged(Location location) {
        mBestReading = location;
    }


    /**
     * Anything other than ConnectionResult.SUCCESS, including an update being required, counts as
     * unavailable.
     */
    private boolean servicesAvailable() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        if (ConnectionResult.SUCCESS == resultCode) {
            return true;
        }
        return false;
    }

    /**
     * Returns the client's last known location only if its accuracy is at most minAccuracy metres
     * and its time is no earlier than minTime; otherwise, or when there is no fix, it returns
     * null.
     */
    private Location bestLastKnownLocation(float minAccuracy, long minTime) {
        Location bestResult = null;
        float bestAccuracy = Float.MAX_VALUE;
        long bestTime = Long.MIN_VALUE;

        // The result of this permission check is discarded; getLastLocation below runs either way.
        ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);

        Location mylocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        if (mylocation != null) {
            float accuracy = mylocation.getAccuracy();
            long time = mylocation.getTime();
            if (accuracy < bestAccuracy) {
                bestResult = mylocation;
                bestAccuracy = accuracy;
                bestTime = time;
            }
        }

        // With no fix, bestAccuracy stays at Float.MAX_VALUE, so this test always nulls the
        // result.
        if (bestAccuracy > minAccuracy || bestTime < minTime) {
            bestResult = null;
        }

        return bestResult;
    }

    /**
     * Called once the client connects; nothing is requested unless Play services are available and
     * fine location is granted.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (servicesAvailable()) {

            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {

                mLocationRequest = LocationRequest.create();
                mLocationRequest.setPriority(BLE_PRIORITY);
                mLocationRequest.setInterval(POLLING_FREQ);
                mLocationRequest.setFastestInterval(FASTEST_UPDATE_FREQ);
                // Updates arrive no more often than every 30000 ms and only after a move of at
                // least MIN_DISTANCE metres, with POLLING_FREQ as the target interval.
                mLocationRequest.setSmallestDisplacement(MIN_DISTANCE);
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
                // Seeds the fix at once, so ranging can proceed before the first update arrives;
                // this can still be null when the device has no last location.
                mBestReading = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

            }

        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Replaces the client with a new instance; connect() is called only in doWork, so this one is
     * not connected here.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        buildGoogleApiClient();
    }

    /**
     * Synchronized so that two builds cannot interleave their writes to mGoogleApiClient.
     */
    public synchronized void buildGoogleApiClient() {
        // Create an instance of GoogleAPIClient.
        mGoogleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Keeps at most six fraction digits by formatting with df and parsing back, for example
     * 12.3456789 becomes 12.345679.
     */
    private double getSixDigitDecimal(double latLang) {
        return Double.valueOf(df.format(latLang));
    }


    /**
     * Turns each pair of hex digits into one byte, so "0aff" gives {0x0A, (byte) 0xFF}. An
     * odd-length string makes charAt(i + 1) throw; a non-hex character gives digit -1 and a wrong
     * byte instead of an error.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        // Steps two characters at a time, so output index i / 2 fills the len / 2 array exactly.
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }
}
