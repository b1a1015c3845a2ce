/*
 * Checks that the device is ready for Bluetooth LE and location use, and runs the location
 * permission prompt. The context is kept in a static field, so the most recent constructor call
 * decides the context for every instance. checkPermissions and the denial dialog cast that context
 * to Activity, so it must be one for the prompt to work. The prompt flow shows an explanation,
 * requests fine location when the dialog is dismissed, and after a denial explains again and
 * requests coarse location. The class extends Activity, but its result handler runs only when the
 * host activity forwards the result.
 */
package com.synevia.prod.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;

public class PermissionManager extends Activity{
    /**
     * Shared log tag for every message this class writes.
     */
    private static String TAG = "Colooc Application :";
    /**
     * The first request made below carries this code, and onRequestPermissionsResult matches on
     * it; the follow-up request after a denial carries the coarse-location code.
     */
    private final int PERMISSION_REQUEST_FINE_LOCATION = 1991;
    private final int PERMISSION_REQUEST_COARSE_LOCATION = 1992;
    private static final int REQUEST_ENABLE_BT = 1;
    private static Context context;
    private static Activity activity;

    public PermissionManager(Context context){
        PermissionManager.context = context;
    }

    /**
     * Returns true only when all three hold: the device has the BLE feature, a default adapter
     * exists, and it is enabled. Otherwise it logs the first check that failed and returns false,
     * without asking the user to turn Bluetooth on.
     */
    public boolean checkBluetoothStatus(){
        boolean status = true;
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Log.i(TAG,"Device doesn't support BLE");
            status = false;
        }else{
            final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter == null) {
                Log.i(TAG,"Device doesn't support Bluetooth");
                status = false;
            }else{
                if (!mBluetoothAdapter.isEnabled()) {
                    Log.i(TAG,"Bluetooth not enabled");
                    status = false;
                }
            }
        }
        return status;
    }

    /**
     * Reports whether location services are on, not whether the app holds the permission.
     */
    public boolean checkLocationStatus() {
        boolean isGpsProviderEnabled = false, isNetworkProviderEnabled = false;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // An exception from either provider lookup leaves that provider counted as disabled.
            isGpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            //do nothing
        }
        try {
            isNetworkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            //do nothing
        }

        // One enabled provider is enough, so GPS off with network on still returns true.
        if (!isGpsProviderEnabled && !isNetworkProviderEnabled) {
            return false;
        } else {
            Log.i(TAG,"Location enabled");
            return true;
        }
    }

    /**
     * Does nothing when fine location is already granted. Otherwise the request is sent only after
     * the dialog closes, whether through OK or by dismissing it, so the explanation always comes
     * first.
     */
    public void checkPermissions(){
        int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("App needs location access");
            builder.setMessage("Please grant location access ");
            builder.setPositiveButton(android.R.string.ok, null);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                // Runtime permission requests exist from API 23, and ActivityCompat covers the
                // older levels.
                @TargetApi(23)
                @Override
                public void onDismiss(DialogInterface dialog) {
                    ActivityCompat.requestPermissions((Activity)context,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            PERMISSION_REQUEST_FINE_LOCATION);
                }
            });
            builder.show();
        }
    }

    /**
     * Android calls this only on the Activity that made the request (the context), which passes
     * it on here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_FINE_LOCATION: {
                // grantResults is empty when the request is interrupted, which counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("GRANT -->", "coarse location permission granted");
                    // Checking again after a grant finds the permission held, so no second dialog
                    // appears.
                    checkPermissions();
                } else {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("App needs location access");
                    builder.setMessage("Please grant location access ");
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // On a denial, the follow-up request asks once for coarse location,
                            // under its own code, so its answer is not handled here again.
                            ActivityCompat.requestPermissions((Activity)context,
                                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                                    PERMISSION_REQUEST_COARSE_LOCATION);
                        }
                    });
                    builder.show();
                }
                // Codes other than the fine-location one fall through the switch and are ignored.
                return;
            }
        }
    }
}
