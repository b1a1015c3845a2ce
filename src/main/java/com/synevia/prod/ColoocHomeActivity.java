/*
 * Shows a two-tab home screen, map and list, whose tabs and pager follow each other, and starts
 * three authenticated Volley requests: one loads the user's profile into preferences, one merges
 * server UUIDs into the stored list, and one, sent only when the user accepts a stored pending
 * share, posts that share. SharedPrefernceManager holds the state the methods share: the bearer
 * token read by every request's headers, the saved BLE address copied into the static DEVICE, and
 * the pending-share details. Sticky EventBus MessageEvents, received only between onStart and
 * onStop, drive the rest. They log the user out, open the device control screen for DEVICE, or
 * switch to the map tab and pass coordinates or a refresh to the map fragment's listener.
 */
package com.synevia.prod;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.ConfigurationCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.synevia.prod.adapter.TabPagerAdapter;
import com.synevia.prod.fragment.CoolocListFragment;
import com.synevia.prod.fragment.MapFragment;
import com.synevia.prod.model.Beacon;
import com.synevia.prod.model.ColoocShare;
import com.synevia.prod.model.UserInfo;
import com.synevia.prod.utils.ConfigURL;
import com.synevia.prod.utils.FCMService;
import com.synevia.prod.utils.MessageEvent;
import com.synevia.prod.utils.SharedPrefernceManager;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.altbeacon.beacon.BeaconManager;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the click listener for the settings, add-device, refresh and log buttons; the
 * info image has its own listener.
 */
public class ColoocHomeActivity extends AppCompatActivity implements CoolocListFragment.OnFragmentInteractionListener, View.OnClickListener {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter adapter;
    private String TAG = ColoocHomeActivity.class.getSimpleName();
    private SharedPrefernceManager mPrefernceManager;
    /**
     * Static, so one address is shared by every instance and readable from other classes; it is
     * loaded from preferences in onCreate and replaced when the user confirms the MAC dialog.
     */
    public static String DEVICE = "";

    private BluetoothAdapter btAdapter;
    private BeaconManager beaconManager;

    private List<Beacon> beacons;
    private SparaMapFragmentListener mapFragmentListener;
    public static final String KILL_ACTION = "com.colooc.prod.kill";

    private String navigationData;
    private Toolbar toolbar;
    private ImageButton ibSettings,ibAddBle,ibRefresh,ibLogs;
    private ImageView ibInfo;
    /**
     * Read from preferences in onCreate before the UUID request is sent; the response handler uses
     * it to skip values already stored, and when it is null every value in the response is added.
     */
    private List<String> uuidList;
    private boolean found =false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();

        // Only whether a token exists is logged, never the token itself.
        String token = FirebaseInstanceId.getInstance().getToken();
        Log.d("Firebase","Token" + (token != null ? " available" : " null"));

        // Must be created before the lines below read DEVICE, the UUIDs, the access token or the
        // share details.
        mPrefernceManager = new SharedPrefernceManager(this);
        FCMService fcmService = new FCMService(this);
        fcmService.fcmTokenRequest();

        // Copied into the static DEVICE so the BLE_DEVICE_FOUND branch of onEvent can pass it to
        // the device screen.
        DEVICE = mPrefernceManager.getBLEDevice();

        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // finally change the color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // setStatusBarColor exists only from API 21, hence the version check; older devices
            // keep the theme's status bar colour.
            window.setStatusBarColor(getResources().getColor(R.color.main_back_dark));
        }

        // The layout must be set before setUpUI, which looks up the tab layout, pager and buttons
        // by id.
        setContentView(R.layout.activity_colooc_home);

        // No starter sends the value. setUpUI puts it into the arguments of a MapFragment that is
        // never attached: the pager's adapter makes the map fragment that is shown.
        navigationData = getIntent().getStringExtra("navigation");

        // Queued before the UI is built; Volley delivers the reply later on the main thread, where
        // the listener copies profile fields into preferences.
        careateGetUerInforRequest();

        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        btAdapter = bluetoothManager.getAdapter();

        setUpUI();

        uuidList = new ArrayList<String>();
        // Replaces the empty list with the stored one, which may be null; both the logging loop
        // below and the UUID response handler check for that.
        uuidList = mPrefernceManager.getUUIDS();
        if(uuidList != null ){
            for(String value: uuidList)
            {
                Log.i("UUSID ", value.toString());
            }
        }
        // Sent after uuidList is read so the response can skip UUIDs that are already stored.
        createUUIDrquest();

        // Runs last, once the content view exists, because it may open a blocking dialog.
        coloocShare();
    }

    /**
     * Reads the pending share from preferences as JSON and shows a dialog only when the share flag
     * is set and both tracker name and first name are present. Accept posts the share, and the
     * pending state is cleared only if that request succeeds. Decline clears it at once, so the
     * prompt does not come back the next time onCreate runs.
     */
    private void coloocShare(){
        if(mPrefernceManager.isShareAvailable()) {
            final ColoocShare coloocShare = new Gson().fromJson(mPrefernceManager.getShareDetails(), ColoocShare.class);
            if(coloocShare.getTrackerName() != null && coloocShare.getFirstName() != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(" Share");
                String msg = getString(R.string.share_tracker_msg);
                // Fills the resource text's placeholders; for example, with first name Ana and
                // tracker Keys, "{first_name} shares {tracker_name}" becomes "Ana shares Keys".
                msg = msg.replace("{first_name}",coloocShare.getFirstName());
                msg = msg.replace("{tracker_name}",coloocShare.getTrackerName());
                builder.setMessage(msg);
                builder.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The pending flag stays set here; only the request's success listener
                        // clears it, so a failed post leaves the prompt to appear again.
                        shareColoocRequest(coloocShare.getUserId(), coloocShare.getColooc());
                    }
                });
                builder.setNegativeButton("Decline", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // User declined the share
                        mPrefernceManager.setShareAvailable(false);
                        mPrefernceManager.setShareDetails(null);
                        dialog.cancel();
                    }
                });
                // Back or a tap outside cannot dismiss the dialog; the user must choose Accept or
                // Decline.
                builder.setCancelable(false);
                builder.show();
            }
        }
    }

    /**
     * Implemented by the map fragment and handed in through passInterface. onEvent calls
     * showOnMapClickListener for SHOW_MAP with the event's latitude, longitude, tracker name, id
     * and marker, and calls refreshMapAfterGeoUpdate for REFRESH_MAP.
     */
    public interface SparaMapFragmentListener {
        void showOnMapClickListener(double lat, double longt, String trackerName,String trackerId,MarkerOptions marker);

        void refreshMapAfterGeoUpdate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with unregister in onStop. Because the subscriber is sticky, the most recent
        // MessageEvent still held by EventBus is delivered right after this call, which is why
        // each handled branch removes it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While the pushed-tracker flag is set in preferences, every resume selects tab 0, the
        // map; the flag is not cleared here.
        if(mPrefernceManager.hasPushColooc()){
            tabLayout.getTabAt(0).select();
        }
    }

    /**
     * Builds the tabs and pager and wires the buttons. Tabs are added map first, then list, so
     * index 0 is the map page that onResume and onEvent select. The count passed to
     * TabPagerAdapter is read after both addTab calls, so it is 2.
     */
    private void setUpUI() {
        toolbar = (Toolbar) findViewById(R.id.homeToolbar);

        MapFragment fragobj = new MapFragment();
        Bundle bundle = new Bundle();
        bundle.putString("navigation", navigationData);
        fragobj.setArguments(bundle);

        getFragmentManager().beginTransaction();

        //get the tablayout from layout
        this.tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        //to add tab in tablayout
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.capital_map)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.capital_list)));
        tabLayout.setTabTextColors(getResources().getColor(R.color.text_grey_new),getResources().getColor(R.color.text_black));
        //setup indicator color
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.text_black));
        // setup tab gravity
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        //to get the viewpager from layout
        this.viewPager = (ViewPager) findViewById(R.id.viewpager);
        //to set the pager adapter with created fragment
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);

        //setup indicator and tabLayout for pager responsibility
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

       ibSettings = (ImageButton) findViewById(R.id.ibSettings);
       ibSettings.setOnClickListener(this);

       ibAddBle = (ImageButton) findViewById(R.id.ibAddBle);
       ibAddBle.setOnClickListener(this);

        ibRefresh = (ImageButton) findViewById(R.id.ibRefresh);
        ibRefresh.setOnClickListener(this);

        ibLogs = (ImageButton) findViewById(R.id.ibLogs);
        ibLogs.setOnClickListener(this);

        ibInfo = (ImageView) findViewById(R.id.ibInfo);
        ibInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url;
                // Uses the device's system locale, not the app's, and takes the first entry of its
                // list.
                Locale locale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);


                // Tab 0 is the map and any other position the list; both branches build the URL
                // the same way and open the same page.
                if(tabLayout.getSelectedTabPosition() == 0) {
                    url = "https://tracker-vendor.example/{lang}/lite/";
                    // {lang} becomes the bare language code, e.g. "de" for a German locale.
                    url = url.replace("{lang}",locale.getLanguage());

                    Intent intent = new Intent(ColoocHomeActivity.this, ColoocBrowsingAactivity.class);
                    // The URL travels as the intent's data URI, where the browsing activity can
                    // read it.
                    intent.setData(Uri.parse(url));
                    startActivity(intent);

                }else {
                    url = "https://tracker-vendor.example/{lang}/lite/";
                    url = url.replace("{lang}",locale.getLanguage());

                    Intent intent = new Intent(ColoocHomeActivity.this, ColoocBrowsingAactivity.class);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id; ids not listed fall to default and do nothing.
        switch (view.getId()) {
            case R.id.ibSettings:
                Intent intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.ibLogs:
                Intent logIntent = new Intent(this, LogActivity.class);
                startActivity(logIntent);
                break;
            case R.id.ibRefresh:
                // Clearing found lets the next BLE_DEVICE_FOUND event open the device screen again.
                found = false;
                break;
            case R.id.ibAddBle:
                showPopUp();
                break;
            default:
                break;
        }
    }

    /**
     * Asks for the BLE MAC address in a text field prefilled with the saved one. OK stores the
     * text as typed, both in preferences and in DEVICE, so the next BLE_DEVICE_FOUND opens that
     * address; Cancel leaves both unchanged.
     */
    private void showPopUp() {
        Toast.makeText(this, "Clicked0" , Toast.LENGTH_SHORT).show();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("BLE MAC ID");

// Set up the input
        final EditText input = new EditText(this);
// Plain text input for the device MAC address
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(input);
        input.setText(mPrefernceManager.getBLEDevice());
// Set up the buttons
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               String dev = input.getText().toString();
                mPrefernceManager.setBLEDevice(dev);
                // Updating the static copy makes the new address apply in this session without
                // reading preferences again.
                DEVICE = dev;
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * The empty body makes back do nothing, so this screen closes only through finish(), as on
     * LOGOUT_REQUEST.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onStop() {
        super.onStop();
        // While unregistered, no events reach this activity; sticky ones still held arrive when
        // onStart registers again.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void finish() {
        super.finish();
    }

    // This method will be called when a MessageEvent is posted
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        // Runs on the main thread, so it can touch views directly. Each handled branch removes its
        // sticky event so it is not delivered again on the next registration; a request code
        // matching no branch stays sticky.
        if (event.getRequestCode() == MessageEvent.LOGOUT_REQUEST) {
            // Removed before finishing so that a later home instance does not receive the same
            // logout on registration and close at once.
            EventBus.getDefault().removeStickyEvent(event);
            finish();
        } else if(event.getRequestCode() == MessageEvent.BLE_DEVICE_FOUND){
            // The found flag makes sure DeviceControlActivity is opened only once per detection.
            // Only the refresh button resets it. Repeated BLE_DEVICE_FOUND events are still consumed below so
            // they do not pile up.
            if(!found){
                Toast.makeText(this,"Found",Toast.LENGTH_LONG).show();
                found = true;
                Intent intent = new Intent(this, DeviceControlActivity.class);
                intent.putExtra("DEVICE_NAME", "");
                // DEVICE_NAME is sent empty; the address is the saved or last typed MAC held in
                // DEVICE.
                intent.putExtra("DEVICE_ADDRESS", DEVICE);
                startActivity(intent);
            }
            EventBus.getDefault().removeStickyEvent(event);
        } else if(event.getRequestCode() == MessageEvent.SHOW_MAP){
            // Both pager and tab are moved to index 0 so the map page is showing before the
            // listener is called.
            viewPager.setCurrentItem(0);
            tabLayout.getTabAt(0).select();
            // mapFragmentListener is set only through passInterface. SHOW_MAP and REFRESH_MAP expect
            // that call to have happened before they arrive.
            mapFragmentListener.showOnMapClickListener(event.getLat(),event.getLongt(),event.getTrackerName(),event.getTrackerId(),event.getMarker());
            EventBus.getDefault().removeStickyEvent(event);
        }else if(event.getRequestCode() == MessageEvent.REFRESH_MAP){
            viewPager.setCurrentItem(0);
            tabLayout.getTabAt(0).select();
            // Same tab switch as SHOW_MAP, but the map is only told to refresh; no coordinates are
            // passed.
            mapFragmentListener.refreshMapAfterGeoUpdate();
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    /**
     * GETs ConfigURL.UUID and expects a JSON array. Volley calls getHeaders when it sends the
     * request, so the bearer token used is the one stored at that moment.
     */
    private void createUUIDrquest() {

        RequestQueue queue = MyVolley.getRequestQueue();

        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, ConfigURL.UUID, null, getUUIDSuccessListner(), getUUIDErrorListener()){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                Locale locale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);

                params.put("Authorization", "Bearer " + mPrefernceManager.getColoocAccessToken());
                params.put("Accept-Language", locale.getLanguage());
                // The value is "Android :" followed by the OS release, e.g. "Android :9".
                params.put("User-Agent","Android :" + Build.VERSION.RELEASE );
                params.put("x-app-type", "cpod" );

                return params;
            }
        };

        queue.add(request);
    }

    private Response.ErrorListener getUUIDErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed fetch is only logged; the stored UUIDs stay as they were.
                Log.e("ERROR", error.toString());
            }
        };
    }

    /**
     * Each entry is turned into text and upper-cased before the check, so "ab12" from the server
     * matches a stored "AB12". Entries already in uuidList are skipped, and when uuidList is null
     * every entry is added. uuidList itself is not updated in this loop.
     */
    private Response.Listener<JSONArray> getUUIDSuccessListner() {
        return new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.i("array -->", response.toString());
                JSONArray uuidArray = response;
				
               // An empty array leaves preferences untouched.
               if( uuidArray.length() != 0){

                    for(int i=0; i < uuidArray.length(); i++) {
                        try {

                            // get(i) returns the raw JSON value, so toString also turns numbers or
                            // other non-string entries into text.
                            String value = uuidArray.get(i).toString();
                            value = value.toUpperCase();
                            if(uuidList != null){
                                if(!uuidList.contains(value)){
                                    mPrefernceManager.addUUID(value);
                                }
                            }else {
                                mPrefernceManager.addUUID(value);
                            }
                        } catch (JSONException e1) {
                            // A bad entry is only logged, and the loop goes on with the next one.
                            e1.printStackTrace();
                        }
                    }
                } 
            }
        };
    }

    /**
     * POSTs the referrer and tracker ids as UTF-8 JSON to ConfigURL.SHARE_COLOOC with the same
     * headers as the other requests. The body text is built once, before the request is queued.
     * The reply is read as a plain string, so any reply Volley accepts counts as success, whatever
     * its body.
     */
    private void shareColoocRequest(String referrerId, String coloocId) {
        RequestQueue queue = MyVolley.getRequestQueue();

        JSONObject object = new JSONObject();
        try {
            // org.json drops a key whose value is null, so a share without a user id or tracker id
            // is posted without that field.
            object.put("referrerId",referrerId);
            object.put("coloocId",coloocId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String mRequestBody = object.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ConfigURL.SHARE_COLOOC,shareColoocRequestSuccessListener(), shareColoocRequestErrorListener()){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String>  params = new HashMap<String, String>();
                Locale locale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);

                params.put("Authorization", "Bearer " + mPrefernceManager.getColoocAccessToken());
                params.put("Accept-Language", locale.getLanguage());
                params.put("User-Agent","Android :" + Build.VERSION.RELEASE );
                params.put("x-app-type", "cpod" );

                return params;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // The UTF-8 bytes match the charset declared in getBodyContentType.
                    return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", mRequestBody, "utf-8");
                    return null;
                }
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String responseString = "";
                if (response != null) {
                    try {
                        // The charset comes from the reply's Content-Type header, or Volley's
                        // default when none is given; if decoding fails, the reply is an empty
                        // string but still counts as success.
                        responseString = new String(response.data,
                                HttpHeaderParser.parseCharset(response.headers));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                return Response.success(responseString, HttpHeaderParser.parseCacheHeaders(response));

            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        queue.add(stringRequest);
    }

    private Response.ErrorListener shareColoocRequestErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The pending share stays stored, so the prompt shows again the next time onCreate
                // runs.
                createSnackBar("Failed sharing",R.color.red);
                Log.e("Error -->", error.toString());
            }
        };
    }

    private Response.Listener<String> shareColoocRequestSuccessListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("response -->", response.toString());
                // Clearing both the flag and the details ends the pending share, so coloocShare
                // will not ask again.
                mPrefernceManager.setShareAvailable(false);
                mPrefernceManager.setShareDetails(null);
                createSnackBar("Successfully shared Spara",R.color.teal);
            }
        };
    }

    /**
     * POSTs a JSON object holding the stored user id to ConfigURL.GET_USER with the usual headers;
     * the JSON object reply goes to the success listener.
     */
    private void careateGetUerInforRequest() {
        RequestQueue queue = MyVolley.getRequestQueue();

        JSONObject object = new JSONObject();
        try {
            object.put("id",mPrefernceManager.getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,ConfigURL.GET_USER,object, getUserRequestSuccessListner(), getUserRequestErrorListner()){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                Locale locale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);

                params.put("Authorization", "Bearer " + mPrefernceManager.getColoocAccessToken());
                params.put("Accept-Language", locale.getLanguage());
                params.put("User-Agent","Android :" + Build.VERSION.RELEASE );
                params.put("x-app-type", "cpod" );

                return params;
            }
        };
        queue.add(request);
    }

    private Response.ErrorListener getUserRequestErrorListner() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failure is only logged, and the profile values already in preferences stay.
                Log.e("Error -->", error.toString());
            }
        };
    }

    /**
     * Maps the reply onto UserInfo with Gson and copies fields of its inner object into
     * preferences. First name and phone number are written as they come, even when null. Tracker
     * count, sign-up email and sign-up phone are written only when present, so a missing field
     * keeps the stored value.
     */
    private Response.Listener<JSONObject> getUserRequestSuccessListner() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Gson gson = new Gson();
                UserInfo userInfo = new UserInfo();
                Log.i("u-->",response.toString());
                userInfo = gson.fromJson(response.toString(),UserInfo.class);
                mPrefernceManager.setFirstName(userInfo.getObject().getFirstName());

                mPrefernceManager.setPhoneNumber(userInfo.getObject().getPhoneNumber());

               if(userInfo.getObject().getColoocCount() != null) {
                   mPrefernceManager.setColoocCount(userInfo.getObject().getColoocCount());
               }
               if(userInfo.getObject().getSignUpEmail()!= null)
                   mPrefernceManager.setSignupEmail(userInfo.getObject().getSignUpEmail());

               if(userInfo.getObject().getSignUpPhone() != null)
                   mPrefernceManager.setSignupPhoneNumber(userInfo.getObject().getSignUpPhone());

            }
        };
    }

    /**
     * Required by the list fragment's listener interface; calls to it change nothing.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * color is a colour resource id, resolved through ContextCompat for the background; the
     * message text is set to white, and snackbar_text is the design library's id for the message
     * view.
     */
    private void createSnackBar(String msg,int color) {
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), msg, Snackbar.LENGTH_SHORT);
        ViewGroup snackBarView = (ViewGroup) snackbar.getView();
        // Changing message text color
        TextView textView = (TextView) snackBarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);

        snackBarView.setBackgroundColor(ContextCompat.getColor(this, color));
        snackbar.show();
    }

    /**
     * Called by the map fragment to receive SHOW_MAP and REFRESH_MAP. Only one listener is kept, and
     * a later call replaces it.
     */
    public void passInterface(SparaMapFragmentListener listener){
            this.mapFragmentListener = listener;
    }

}
