package com.synevia.prod;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.synevia.prod.model.Friend;
import com.synevia.prod.model.FriendList;
import com.synevia.prod.model.Geofence;
import com.synevia.prod.model.GeofenceWrap;
import com.synevia.prod.network.SparaJsonRequest;
import com.synevia.prod.utils.ApiManager;
import com.synevia.prod.utils.ColoocConstants;
import com.synevia.prod.utils.ConfigURL;
import com.synevia.prod.utils.SharedPrefernceManager;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A tracker's detail screen, opened from the map popup and the tracker list with the tracker's
 * extras. It shows the tracker, switches it on or off, and opens its share list, geofences,
 * temperature limits and configuration with the same extras.
 */
public class ShareColoocActivity extends Activity implements View.OnClickListener {

    private SharedPrefernceManager mPrefernceManager;
    private CoordinatorLayout snackRoot;
    private String coloocId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_colooc);
        mPrefernceManager = new SharedPrefernceManager(this);
        coloocId = getIntent().getStringExtra("coloocId");
        snackRoot = (CoordinatorLayout) findViewById(R.id.snackShareColooc);

        ((TextView) findViewById(R.id.tvSelectedColoocNamesh)).setText(getIntent().getStringExtra("name"));
        ((TextView) findViewById(R.id.tvAddress)).setText(getIntent().getStringExtra("address"));
        ((TextView) findViewById(R.id.tvLastSeen)).setText(getIntent().getStringExtra("seen"));
        ((TextView) findViewById(R.id.statusTextView)).setText(getIntent().getStringExtra("statuName"));

        findViewById(R.id.tvShareList).setOnClickListener(this);
        findViewById(R.id.tvGeofence).setOnClickListener(this);
        findViewById(R.id.tvTemperature).setOnClickListener(this);
        findViewById(R.id.tvAdvanced).setOnClickListener(this);
        findViewById(R.id.ibBack).setOnClickListener(this);

        Switch swTrackerOn = (Switch) findViewById(R.id.swTrackerOn);
        swTrackerOn.setChecked(!ColoocConstants.SEVERITY_DISABLED.equals(getIntent().getStringExtra("severity")));
        swTrackerOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ApiManager.getInstance(ShareColoocActivity.this).updateStatusColoocRequest(!isChecked, coloocId,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                            }
                        }, errorListener(), ShareColoocActivity.this);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibBack:
                finish();
                break;
            case R.id.tvShareList:
                ApiManager.getInstance(this).sharedUserListRequest(coloocId, mPrefernceManager.getUserId(),
                        sharedUserListSuccessListener(), errorListener(), this);
                break;
            case R.id.tvGeofence:
                SparaJsonRequest request = new SparaJsonRequest(Request.Method.GET,
                        ConfigURL.GEOFENCE_LIST.replace("{:id}", coloocId), null, geofenceListSuccessListener(), errorListener());
                request.setAuthorization("Bearer " + mPrefernceManager.getColoocAccessToken());
                MyVolley.getRequestQueue().add(request);
                break;
            case R.id.tvTemperature:
                startActivity(trackerIntent(TemperatureActivity.class).putExtra("caller", ColoocConstants.TEMP_CALLER_SHARE));
                break;
            case R.id.tvAdvanced:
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
        return new Intent(this, screen).putExtras(getIntent());
    }

    /**
     * Users first (receiver type dynamic), then SMS receivers, as the share list shows them.
     */
    private Response.Listener<JSONObject> sharedUserListSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Friend friend = new Gson().fromJson(response.toString(), Friend.class);
                ArrayList<FriendList> friendLists = new ArrayList<>();
                for (FriendList user : friend.getResultList()) {
                    user.setReceiverType(ColoocConstants.RECEIVER_TYPE_DYNAMIC);
                    friendLists.add(user);
                }
                for (FriendList receiver : friend.getResultSmsList()) {
                    receiver.setReceiverType(ColoocConstants.RECEIVER_TYPE_SMS);
                    receiver.setShared(1);
                    friendLists.add(receiver);
                }
                startActivity(trackerIntent(ShareListActivity.class).putExtra("friedList", friendLists));
            }
        };
    }

    private Response.Listener<JSONObject> geofenceListSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GeofenceWrap geofenceWrap = new Gson().fromJson(response.toString(), GeofenceWrap.class);
                ArrayList<Geofence> geofenceList = new ArrayList<>(geofenceWrap.getResultList());
                Intent intent = trackerIntent(GeofenceListActivity.class).putParcelableArrayListExtra("geofenceList", geofenceList);
                for (int i = 0; i < geofenceList.size(); i++) {
                    if (geofenceList.get(i).isActive()) {
                        intent.putExtra("geofence", geofenceList.get(i)).putExtra("list_positon", i);
                    }
                }
                startActivity(intent);
            }
        };
    }

    private Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Snackbar snackbar = Snackbar.make(snackRoot, getString(R.string.error_common), Snackbar.LENGTH_SHORT);
                ViewGroup group = (ViewGroup) snackbar.getView();
                TextView textView = group.findViewById(android.support.design.R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);
                group.setBackgroundColor(ContextCompat.getColor(ShareColoocActivity.this, R.color.error_red));
                snackbar.show();
            }
        };
    }
}
