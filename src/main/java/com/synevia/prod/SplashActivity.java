/*
 * Splash screen that starts a remote config fetch, records whether it was opened from a push,
 * reads any Firebase dynamic link, and after a fixed delay routes to the home screen when an
 * access token is stored or to the welcome screen otherwise. The config and deep-link callbacks
 * run asynchronously and may arrive before or after that routing; their results are written to
 * SharedPrefernceManager for later screens to read. The config success listener maps known keys
 * into stored settings, and both config listeners then start the AlarmReceiver work when it is not
 * already running.
 */
package com.synevia.prod;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.synevia.prod.model.ColoocShare;
import com.synevia.prod.model.ConfigList;
import com.synevia.prod.model.ConfigParam;
import com.synevia.prod.services.local.AlarmReceiver;
import com.synevia.prod.services.local.MyFirebaseInstanceIDService;
import com.synevia.prod.utils.ConfigURL;
import com.synevia.prod.utils.PermissionManager;
import com.synevia.prod.utils.SharedPrefernceManager;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SplashActivity extends Activity {

    /**
     * Delay before routing, in milliseconds: 2000 gives a two-second splash.
     */
    private static int SPLASH_TIME_OUT = 2000;

    private SharedPrefernceManager mSharedPrefernceManager;
    private PermissionManager permissionManager;
    private final String TAG = SplashActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();

// clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

// finally change the color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(getResources().getColor(R.color.main_background));
        }

        // remove title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);
        Log.i("E--->", Build.VERSION.RELEASE);
        // Created before the config request because its listeners and the push handling below
        // write through this manager.
        mSharedPrefernceManager = new SharedPrefernceManager(this);
        // Sent before the timer is posted; its response is handled whenever it arrives, possibly
        // after this activity has already finished.
        createConfigRquest();

        if(getIntent()!=null) {
            // A PUSH extra sets the flag and stores its value as the push id.
            if (getIntent().hasExtra("PUSH")) {
                Log.i("low-->", getIntent().getStringExtra("PUSH"));
                mSharedPrefernceManager.setPushColooc(true);
                mSharedPrefernceManager.setPushColoocID(getIntent().getStringExtra("PUSH"));
            }else {

                // Without the extra, both values are cleared, so an id from an earlier launch does
                // not carry over to this one.
                mSharedPrefernceManager.setPushColooc(false);
                mSharedPrefernceManager.setPushColoocID("");
            }
        }
        // Runs on the main thread after the delay. If the user left during the splash (Back
        // finishes this activity), it opens nothing.
        new Handler().postDelayed(new Runnable() {

            /*
             * Showing splash screen with a timer.
             */

            @Override
            public void run() {
                // This method will be executed once the timer is over
                if (isFinishing()) {
                    return;
                }

                // A stored token takes the logged-in path; a null token goes to the welcome
                // screen.
                if (mSharedPrefernceManager.getColoocAccessToken() != null) {
                    // Calls onTokenRefresh directly on a new instance, outside any service
                    // lifecycle, before leaving for the home screen.
                    new MyFirebaseInstanceIDService().onTokenRefresh();
                    finish();
                    Intent i = new Intent(SplashActivity.this, ColoocHomeActivity.class);
                    startActivity(i);

                } else {
                    Intent i = new Intent(SplashActivity.this, WellcomeActivity.class);
                    startActivity(i);
                    // close this activity
                    finish();

                }

            }
        }, SPLASH_TIME_OUT);

        // Called after the timer is posted, so link resolution runs alongside the splash delay.
        checkDeeplink();
    }
    /**
     * Callback for dynamic links
     */
    private void checkDeeplink() {
        // Both listeners are tied to this activity, so the Task API drops them when it stops, and
        // a link that resolves after routing is not recorded.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // Get deep link from result (may be null if no link is found)

                        if (pendingDynamicLinkData != null && pendingDynamicLinkData.getLink() != null) {
                            Uri deepLink = pendingDynamicLinkData.getLink();
                            Log.d("deeplink",deepLink.toString());

                            // getQueryParameter returns null for an absent parameter, and such
                            // nulls are passed straight into ColoocShare.
                            String userId = deepLink.getQueryParameter("userID");
                            String firstName = deepLink.getQueryParameter("firstname");
                            String colooc = deepLink.getQueryParameter("colooc");
                            String coloocName = deepLink.getQueryParameter("trackerName");

                            ColoocShare share = new ColoocShare(userId,firstName,colooc,coloocName);

                            // Stored as a JSON string together with a flag, so a later screen can
                            // check the flag and then read the stored details.
                            String shareJson = new Gson().toJson(share);
                            mSharedPrefernceManager.setShareDetails(shareJson);
                            mSharedPrefernceManager.setShareAvailable(true);
                        }
                    }
                }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.w(TAG, "getDynamicLink:onFailure", e);
            }
        });
    }
    private void createConfigRquest() {
        RequestQueue  requestQueue =   MyVolley.getRequestQueue();
        // A GET with no body; the empty anonymous subclass changes nothing in JsonArrayRequest.
        JsonArrayRequest req = new JsonArrayRequest(Request.Method.GET,
                ConfigURL.CONFIG_PARAMS, null, getCongigsSuccessListner(), getCongigsErrorListener()) {
        };
        requestQueue.add(req);
    }


    private Response.ErrorListener getCongigsErrorListener() {
        Response.ErrorListener listner = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    Log.e("ERROR", error.toString());

                    // The background work is started when it is not scheduled yet. The broad catch
                    // keeps a failure in the service check from crashing the activity.
                    boolean isServiceOnOff = AlarmReceiver.isMyServiceRunning(SplashActivity.this);

                    if (!isServiceOnOff) {
                        Log.i("st1", "done");
                        AlarmReceiver.startWork(SplashActivity.this);
                    }
                } catch (Exception e) {
                }

            }
        };
        return listner;
    }

    private Response.Listener<JSONArray> getCongigsSuccessListner() {
        Response.Listener<JSONArray> listner = new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.i("config_array -->", response.toString());
                // An empty array stores nothing and also skips the background-work start below,
                // unlike the error path, which always checks.
                if (response.length() != 0) {
                    Gson gson = new Gson();
                    ConfigList master = new ConfigList();
                    List<ConfigParam> configList = new ArrayList<>();

                    // Gson maps each array element to a ConfigParam, and each key is then handled
                    // on its own.
                    configList = gson.fromJson(response.toString(), new TypeToken<List<ConfigParam>>(){}.getType());
                    if (configList != null) {
                        int value;
                        for (ConfigParam items : configList) {
                            Log.i("LOL-->", items.getConfigKey());
                            // Unknown keys reach the default branch and are ignored, so a key the
                            // server adds later has no effect here.
                            switch (items.getConfigKey()) {
                                case "BLUETOOTH_SCAN_WAIT_INTERVAL_ANDROID":

                                    try {
                                        // Non-numeric text becomes 0: "30" stores 30, while "30s"
                                        // or an empty value stores 0.
                                        value = Integer.parseInt(items.getConfigValue());
                                    } catch (NumberFormatException e) {
                                        value = 0;
                                    }

                                    mSharedPrefernceManager.setBLEWaitPeriod(value);
                                    break;
                                case "BLUETOOTH_SCAN_INTERVAL_ANDROID":
                                    try {
                                        value = Integer.parseInt(items.getConfigValue());
                                    } catch (NumberFormatException e) {
                                        value = 0;
                                    }
                                    mSharedPrefernceManager.setBLEScanPeriod(value);
                                    break;
                                case "MAP_REFRESH_INTERVAL_ANDROID":
                                    try {
                                        value = Integer.parseInt(items.getConfigValue());
                                    } catch (NumberFormatException e) {
                                        value = 0;
                                    }
                                    mSharedPrefernceManager.setMapRefreshInterval(value);
                                    break;
                                case "LOCATION_REQUEST_SET_PRIORITY_ANDROID":
                                    // Stored as the raw string without parsing, as is FACTORY_KEY
                                    // below.
                                    mSharedPrefernceManager.setBLEPriority(items.getConfigValue());
                                    break;
                                case "LOCATION_REQUEST_SET_SMALLEST_DISPLACEMENT_ANDROID":
                                    try {
                                        value = Integer.parseInt(items.getConfigValue());
                                    } catch (NumberFormatException e) {
                                        value = 0;
                                    }
                                    mSharedPrefernceManager.setSmallestDisplacement(value);
                                    break;
                                case "LOCATION_REQUEST_SET_INTERVAL_ANDROID":
                                    try {
                                        value = Integer.parseInt(items.getConfigValue());
                                    } catch (NumberFormatException e) {
                                        value = 0;
                                    }
                                    mSharedPrefernceManager.setLocationInterval(value);
                                    break;

                                case "SEND_BACKEND_UPDATE_INTERVAL_ANDROID":
                                    try {
                                        value = Integer.parseInt(items.getConfigValue());
                                    } catch (NumberFormatException e) {
                                        value = 0;
                                    }

                                    mSharedPrefernceManager.setBackendRefreshInterval(value);
                                    break;
                                case "SEND_BACKEND_UPDATE_DISTANCE_THRESHOLD_ANDROID":

                                    try {
                                        value = Integer.parseInt(items.getConfigValue());
                                    } catch (NumberFormatException e) {
                                        // Unlike the other numeric keys, a bad value here falls
                                        // back to 4 instead of 0, and the result is stored through
                                        // setNumOfDecimalsLocation.
                                        value = 4;
                                    }

                                    mSharedPrefernceManager.setNumOfDecimalsLocation(value);
                                    break;
                                case "FACTORY_KEY":
                                    mSharedPrefernceManager.setFactoryKey(items.getConfigValue());
                                    break;
                                default:
                                    break;
                            }


                        }

                    }

                    // The same start-if-not-running step as the error listener, so either response
                    // path can start the background work.
                    try {
                        boolean isServiceOnOff = AlarmReceiver.isMyServiceRunning(SplashActivity.this);
                        if (!isServiceOnOff) {
                            Log.i("st2", "done");
                            AlarmReceiver.startWork(SplashActivity.this);
                        }
                    } catch (Exception e) {
                    }
                }
            }


        };
        return listner;
    }


}
