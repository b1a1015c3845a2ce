/*
 * Keeps the tracker's values in this activity's own intent extras. bindTracker shows them,
 * onResume refetches the tracker and writes the fresh values back into those extras, and
 * trackerIntent copies them into every screen it opens. A row click either posts a sticky event
 * and finishes, starts a screen directly, or first fetches the share list or geofences and starts
 * the screen from the answer. The on/off switch sends a status update on each change. Every
 * request failure except the refetch shows a red snackbar.
 */
package com.synevia.prod;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.synevia.prod.model.ColoocInfo;
import com.synevia.prod.model.Friend;
import com.synevia.prod.model.FriendList;
import com.synevia.prod.model.Geofence;
import com.synevia.prod.model.GeofenceWrap;
import com.synevia.prod.model.ResultList;
import com.synevia.prod.network.SparaJsonRequest;
import com.synevia.prod.utils.ApiManager;
import com.synevia.prod.utils.ColoocConstants;
import com.synevia.prod.utils.ConfigURL;
import com.synevia.prod.utils.MessageEvent;
import com.synevia.prod.utils.SharedPrefernceManager;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * A tracker's detail screen, opened from the map popup and the tracker list with the tracker's
 * extras. It shows the tracker, switches it on or off, focuses it on Home's map, and opens its
 * share list, geofences, temperature limits and configuration with the same extras.
 */
public class ShareColoocActivity extends Activity implements View.OnClickListener {

    private SharedPrefernceManager mPrefernceManager;
    private CoordinatorLayout snackRoot;
    /**
     * The tracker id comes from the extras, and every request and geofence URL here is built from
     * it. It is read once, so it stays the same while the screen lives.
     */
    private String coloocId;
    private TextView tvName;
    private TextView tvAddress;
    private TextView tvLastSeen;
    private TextView tvStatus;
    private TextView tvShowOnMap;
    private TextView tvShareList;
    private TextView tvGeofence;
    private TextView tvTemperature;
    private TextView tvAdvanced;
    private ImageButton ibBack;
    private Switch swTrackerOn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_colooc);
        mPrefernceManager = new SharedPrefernceManager(this);
        coloocId = getIntent().getStringExtra("coloocId");
        snackRoot = (CoordinatorLayout) findViewById(R.id.snackShareColooc);

        tvName = (TextView) findViewById(R.id.tvSelectedColoocNamesh);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        tvLastSeen = (TextView) findViewById(R.id.tvLastSeen);
        tvStatus = (TextView) findViewById(R.id.statusTextView);
        // Shows the values the caller passed straight away, before onResume's fetch answers.
        bindTracker();

        tvShowOnMap = (TextView) findViewById(R.id.tvShowOnMap);
        tvShowOnMap.setOnClickListener(this);
        tvShareList = (TextView) findViewById(R.id.tvShareList);
        tvShareList.setOnClickListener(this);
        tvGeofence = (TextView) findViewById(R.id.tvGeofence);
        tvGeofence.setOnClickListener(this);
        tvTemperature = (TextView) findViewById(R.id.tvTemperature);
        tvTemperature.setOnClickListener(this);
        tvAdvanced = (TextView) findViewById(R.id.tvAdvanced);
        tvAdvanced.setOnClickListener(this);
        ibBack = (ImageButton) findViewById(R.id.ibBack);
        ibBack.setOnClickListener(this);

        swTrackerOn = (Switch) findViewById(R.id.swTrackerOn);
        // The switch is on unless the severity extra equals the disabled severity; a missing
        // severity also leaves it on. It is set before the listener is attached, so this initial
        // state sends no request.
        swTrackerOn.setChecked(!ColoocConstants.SEVERITY_DISABLED.equals(getIntent().getStringExtra("severity")));
        swTrackerOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The negated switch state is sent, so switching on sends false and switching off
                // sends true. The response is only logged, and a failure shows the snackbar
                // without moving the switch back.
                ApiManager.getInstance(ShareColoocActivity.this).updateStatusColoocRequest(!isChecked, coloocId,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.i("status -->", response);
                            }
                        }, errorListener(), ShareColoocActivity.this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The tracker is fetched again each time the screen comes back, so a name, category or
        // temperature limits changed on the screens it opened are shown and handed on.
        ApiManager.getInstance(this).getTracker(coloocId, getTrackerSuccessListener(), getTrackerErrorListener(), this);
    }

    /**
     * Reads only the intent extras, so after getTrackerSuccessListener rewrites them this shows
     * the fetched values.
     */
    private void bindTracker() {
        tvName.setText(getIntent().getStringExtra("name"));
        tvAddress.setText(getIntent().getStringExtra("address"));
        tvLastSeen.setText(getIntent().getStringExtra("seen"));
        tvStatus.setText(getIntent().getStringExtra("statuName"));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibBack:
                finish();
                break;
            case R.id.tvShowOnMap:
                // Home takes the event when it comes back, switches to the map and focuses the
                // tracker.
                String name = getIntent().getStringExtra("name");
                // Missing coordinates default to 0, giving a position at latitude 0, longitude 0.
                LatLng position = new LatLng(getIntent().getDoubleExtra("latitude", 0), getIntent().getDoubleExtra("longitude", 0));
                // Because the event is posted sticky, it still waits on the bus after this
                // activity finishes. The same position is used for the event's coordinates and for
                // the marker.
                EventBus.getDefault().postSticky(new MessageEvent(MessageEvent.SHOW_MAP, position.latitude, position.longitude,
                        name, coloocId, new MarkerOptions().position(position).title(name)));
                finish();
                break;
            case R.id.tvShareList:
                // The share list screen opens only after this list answers, from
                // sharedUserListSuccessListener.
                ApiManager.getInstance(this).sharedUserListRequest(coloocId, mPrefernceManager.getUserId(),
                        sharedUserListSuccessListener(), errorListener(), this);
                break;
            case R.id.tvGeofence:
                // The "{:id}" placeholder in the geofence list URL is replaced by the tracker id,
                // and the GET has no body.
                SparaJsonRequest request = new SparaJsonRequest(Request.Method.GET,
                        ConfigURL.GEOFENCE_LIST.replace("{:id}", coloocId), null, geofenceListSuccessListener(), errorListener());
                // Unlike the ApiManager calls, this request is queued directly, so it sets the
                // bearer token from preferences itself.
                request.setAuthorization("Bearer " + mPrefernceManager.getColoocAccessToken());
                MyVolley.getRequestQueue().add(request);
                break;
            case R.id.tvTemperature:
                // The caller extra is put after the copied extras, so it replaces any caller that
                // came into this screen.
                startActivity(trackerIntent(TemperatureActivity.class).putExtra("caller", ColoocConstants.TEMP_CALLER_SHARE));
                break;
            case R.id.tvAdvanced:
                // The name is passed again under the key coloocName, and caller is replaced as for
                // the temperature screen.
                startActivity(trackerIntent(AdvancedConfigurationActivity.class)
                        .putExtra("coloocName", getIntent().getStringExtra("name"))
                        .putExtra("caller", ColoocConstants.UPDATE_CALLER_SHARE));
                break;
        }
    }

    /**
     * An intent for one of the tracker's screens, carrying this screen's extras.
     */
    private Intent trackerIntent(Class<?> screen) {
        // The intent is built at click time, so the copy includes any values the latest refetch
        // wrote into this screen's intent.
        return new Intent(this, screen).putExtras(getIntent());
    }

    /**
     * The tracker's current values replace the extras that this screen shows and hands on.
     */
    private Response.Listener<JSONObject> getTrackerSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("tracker -->", response.toString());
                ColoocInfo coloocInfo = new Gson().fromJson(response.toString(), ColoocInfo.class);
                // Only a status of "0" with at least one tracker updates the screen. The first
                // tracker is used and any others are ignored.
                if (coloocInfo != null && "0".equals(coloocInfo.getStatus()) && !coloocInfo.getResultList().isEmpty()) {
                    ResultList tracker = coloocInfo.getResultList().get(0);
                    // Appending "" turns each value into text, so a numeric category of 3 is
                    // stored as "3". Latitude and longitude stay doubles for the map click.
                    getIntent().putExtra("name", tracker.getColoocName())
                            .putExtra("seen", tracker.getDetectedTime())
                            .putExtra("address", tracker.getAddress())
                            .putExtra("statuName", tracker.getTrackerStatusName() + "")
                            .putExtra("severity", tracker.getTrackerStatusSeverity() + "")
                            .putExtra("coloocCategory", tracker.getColoocCategory() + "")
                            .putExtra("coloocColor", tracker.getColoocColor() + "")
                            .putExtra("latitude", tracker.getLatitude())
                            .putExtra("longitude", tracker.getLongitude())
                            .putExtra("maxTemperature", tracker.getMaxTemperature() + "")
                            .putExtra("minTemperature", tracker.getMinTemperature() + "");
                    bindTracker();
                }
            }
        };
    }

    /**
     * A failed fetch leaves the values that the screen already has.
     */
    private Response.ErrorListener getTrackerErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("tracker error -->", error.toString());
            }
        };
    }

    /**
     * Users first (receiver type dynamic), then SMS receivers, as the share list shows them.
     */
    private Response.Listener<JSONObject> sharedUserListSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("shared users -->", response.toString());
                Friend friend = new Gson().fromJson(response.toString(), Friend.class);
                ArrayList<FriendList> friendLists = new ArrayList<>();
                // Users come first, and each one gets the dynamic receiver type whatever the
                // answer said.
                for (FriendList user : friend.getResultList()) {
                    user.setReceiverType(ColoocConstants.RECEIVER_TYPE_DYNAMIC);
                    friendLists.add(user);
                }
                // SMS receivers follow, each marked with the SMS receiver type and with shared set
                // to 1.
                for (FriendList receiver : friend.getResultSmsList()) {
                    receiver.setReceiverType(ColoocConstants.RECEIVER_TYPE_SMS);
                    receiver.setShared(1);
                    friendLists.add(receiver);
                }
                // The list goes under the key friedList as a Serializable extra, which works
                // because FriendList implements Serializable.
                startActivity(trackerIntent(ShareListActivity.class).putExtra("friedList", friendLists));
            }
        };
    }

    private Response.Listener<JSONObject> geofenceListSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("geofences -->", response.toString());
                GeofenceWrap geofenceWrap = new Gson().fromJson(response.toString(), GeofenceWrap.class);
                // The list is copied into an ArrayList because putParcelableArrayListExtra takes
                // only that type.
                ArrayList<Geofence> geofenceList = new ArrayList<>(geofenceWrap.getResultList());
                Intent intent = trackerIntent(GeofenceListActivity.class).putParcelableArrayListExtra("geofenceList", geofenceList);
                // Each active geofence overwrites the previous one. With actives at positions 1
                // and 3, the extras hold the geofence at 3 and a list_positon of 3. With none
                // active, neither extra is set.
                for (int i = 0; i < geofenceList.size(); i++) {
                    if (geofenceList.get(i).isActive()) {
                        intent.putExtra("geofence", geofenceList.get(i)).putExtra("list_positon", i);
                    }
                }
                startActivity(intent);
            }
        };
    }

    /**
     * Shared by the status switch, the share list and the geofence list requests.
     */
    private Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("error -->", error.toString());
                createSnackBar(R.color.error_red, getString(R.string.error_common));
            }
        };
    }

    /**
     * Sets white text on the background of the given colour resource.
     */
    private void createSnackBar(int colorId, String message) {
        Snackbar snackbar = Snackbar.make(snackRoot, message, Snackbar.LENGTH_SHORT);
        ViewGroup snack = (ViewGroup) snackbar.getView();
        TextView tv = (TextView) snack.findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);
        snack.setBackgroundColor(ContextCompat.getColor(this, colorId));
        snackbar.show();
    }
}
