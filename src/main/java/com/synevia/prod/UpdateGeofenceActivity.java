/*
 * Shows one geofence of a tracker and lets the user switch it on or off, toggle its push and SMS
 * alerts, delete it, or open the add screen with the same tracker context. onCreate copies
 * everything from the launching Intent into fields, and then setUpView fills the views and wires
 * the listeners. Every switch change ends in updateGeofence, which PUTs the three switch states. A
 * successful update chains a second PUT through updateTrackerDefaultStatus, whose reply recolors
 * the tracker icon, and it also posts a sticky EventBus message. Deletion goes through a
 * confirmation dialog, then a DELETE request, then the same message before the screen closes.
 */
package com.synevia.prod;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.ConfigurationCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.synevia.prod.model.Geofence;
import com.synevia.prod.network.SparaJsonRequest;
import com.synevia.prod.utils.ColoocConstants;
import com.synevia.prod.utils.ConfigURL;
import com.synevia.prod.utils.MessageEvent;
import com.synevia.prod.utils.SharedPrefernceManager;
import com.synevia.prod.utils.SparaProgressDialog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateGeofenceActivity extends Activity {


    private Button btnAddGeofence;
    private CoordinatorLayout snackRoot;
    private ImageButton ibBack;
    /**
     * geofence comes from the "geofence" extra and supplies the shown name, the initial switch
     * states and both ids used in the update and delete URLs, so it must be present when the
     * screen starts.
     */
    private Geofence geofence, activeGeo;
    private Switch swActive, swNotification, swSms;
    private SharedPrefernceManager mPrefernceManager;
    /**
     * These tracker values are read once in onCreate and passed on unchanged to
     * AddGeofenceActivity; severity is also overwritten when a tracker status reply arrives.
     */
    private String coloocName, address, seen, trackerType, retrivedId, userType, coloocColor, trackerStatus, coloocCategory, severity,coloocId;
    private TextView etName, deleteTextView, tvSelectedColoocNames;
    private boolean location, move, ischecked;
    /**
     * Holds the category icon resources, chosen in onCreate by tracker type and indexed in
     * setUpView from coloocCategory.
     */
    private TypedArray categoryArray;
    private ImageView trackerImageView,ibInfo;
    private SparaProgressDialog progress;
    private double latitude,longitude;
    /**
     * Set by swActive's listener so that the notification and SMS listeners, fired by swActive's
     * own setChecked calls, skip their updates; updateGeofence clears it again.
     */
    private boolean isMainSwitchChanged;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_update_geofence);
        Window window = this.getWindow();
        // Clearing the translucent flag and drawing the system bar background are both needed for
        // the status bar color set below to show.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // finally change the color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor exists only from Lollipop onward, hence the version check.
            window.setStatusBarColor(getResources().getColor(R.color.main_back_dark));
        }
        mPrefernceManager = new SharedPrefernceManager(this);
        trackerType = getIntent().getStringExtra("trackerType");
        geofence = getIntent().getParcelableExtra("geofence");
        activeGeo = getIntent().getParcelableExtra("active_geofence");
        coloocName = getIntent().getStringExtra("name");
        address = getIntent().getStringExtra("address");
        seen = getIntent().getStringExtra("seen");
        // Missing boolean extras read as false and missing double extras as 0, so an Intent
        // without coordinates yields 0.0 latitude and longitude.
        location = getIntent().getBooleanExtra("location", false);
        move = getIntent().getBooleanExtra("move", false);
        coloocId = getIntent().getStringExtra("coloocId");
        retrivedId = getIntent().getStringExtra("userID");
        userType = getIntent().getStringExtra("userType");
        coloocColor = getIntent().getStringExtra("coloocColor");
        severity = getIntent().getStringExtra("severity");
        trackerStatus = getIntent().getStringExtra("trackerStatus");
        coloocCategory = getIntent().getStringExtra("coloocCategory");
        latitude = getIntent().getDoubleExtra("latitude", 0);
        longitude = getIntent().getDoubleExtra("longitude", 0);
        ischecked = getIntent().getBooleanExtra("ischecked", false);
        // Only the exact value "spara" picks the first category array; any other value, including
        // null, uses the cpod array, which setUpView indexes with a different offset.
        if ("spara".equals(trackerType)) {
            categoryArray = getResources().obtainTypedArray(R.array.category_id);
        } else {
            categoryArray = getResources().obtainTypedArray(R.array.category_id_cpod);

        }

        // Set up view by referencing ids
        setUpView();

    }

    private void setUpView() {
        snackRoot = (CoordinatorLayout) findViewById(R.id.snackShareColooc);
        swNotification = (Switch) findViewById(R.id.swNotification);
        swActive = (Switch) findViewById(R.id.swActive);
        swSms = (Switch) findViewById(R.id.swSms);
        etName = (TextView) findViewById(R.id.etName);
        progress = new SparaProgressDialog(this);
        ibBack = (ImageButton) findViewById(R.id.ibBack);
        deleteTextView = (TextView) findViewById(R.id.deleteTextView);
        btnAddGeofence = (Button) findViewById(R.id.btnAddGeofence);
        tvSelectedColoocNames = (TextView) findViewById(R.id.tvSelectedColoocNamesh);
        trackerImageView = (ImageView) findViewById(R.id.trackerImageView);
        ibInfo = (ImageView) findViewById(R.id.ibInfo);

        etName.setText(geofence.getName());

        // ischecked overrides the geofence flags: when it is false the block at the end turns all
        // three switches off, and when it is true the geofence's own flags decide the final
        // states.
        if (ischecked) {
            swActive.setChecked(true);
            swNotification.setChecked(true);
            swSms.setChecked(true);
        }

        if (geofence.isActive()) {
            swActive.setChecked(true);

        } else {
            swActive.setChecked(false);

        }

        if (geofence.isPushNotification()) {
            swNotification.setChecked(true);
        } else {
            swNotification.setChecked(false);

        }

        if (geofence.isSmsNotification()) {
            swSms.setChecked(true);
        } else {
            swSms.setChecked(false);

        }


        if (!ischecked) {
            swActive.setChecked(false);
            swNotification.setChecked(false);
            swSms.setChecked(false);
        }

        // Listeners are attached only after the initial setChecked calls above, so filling the
        // switches never sends a request.
        swActive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isMainSwitchChanged = true;
                // Turning the main switch on or off carries both alert switches with it; their
                // listeners see isMainSwitchChanged set and skip updating, so this listener sends
                // the single update for all three.
                if (b) {
                    swNotification.setChecked(true);
                    swSms.setChecked(true);
                } else {
                    swNotification.setChecked(false);
                    swSms.setChecked(false);
                }
                updateGeofence();
            }
        });

        // Turning on push notification also activates the geofence
        swNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Checking this while swActive is off fires swActive's listener, which sets both
                // alerts and sends its own update before control returns here; unchecking leaves
                // swActive as it is.
                if (checked) {
                    swActive.setChecked(true);
                }
                if (!isMainSwitchChanged) {
                    updateGeofence();
                }
            }
        });

        swSms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Any SMS toggle that does not come from the main switch sends the current states
                // of all three switches.
                if (!isMainSwitchChanged) {
                    updateGeofence();
                }
            }
        });

        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        deleteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteAlert();
            }
        });

        ibInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://tracker.example/{lang}/lite/";

                // The first locale of the system configuration gives the language code, for
                // example "sv", used in the replace below.
                String lang = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0).getLanguage();
                url = url.replace("{lang}", lang);
                Intent i = new Intent(UpdateGeofenceActivity.this, ColoocBrowsingAactivity.class);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        //Show add activity
        btnAddGeofence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Forwards the full tracker context to the add screen; the values joined with ""
                // turn a null id or type into the text "null".
                Intent intent = new Intent(UpdateGeofenceActivity.this, AddGeofenceActivity.class);
                intent.putExtra("geofence", geofence);
                intent.putExtra("name", coloocName);
                intent.putExtra("seen", seen);
                intent.putExtra("address", address);
                intent.putExtra("location", location);
                intent.putExtra("move", move);
                intent.putExtra("coloocId",""+coloocId);
                intent.putExtra("userID",""+retrivedId);
                intent.putExtra("userType",""+userType);
                intent.putExtra("coloocColor",coloocColor);
                intent.putExtra("trackerStatus",trackerStatus);
                intent.putExtra("coloocCategory",coloocCategory);
                intent.putExtra("latitude",latitude);
                intent.putExtra("longitude",longitude);
                intent.putExtra("severity",severity);
                intent.putExtra("trackerType", trackerType);
                intent.putExtra("com.spara.activity.redirect", ColoocConstants.REDIRECT_UPDATE_GEOFENCE);
                startActivity(intent);
            }
        });

        // 7 is the fallback category when coloocCategory is null or not a number.
        int category = 7;
        try {
            category = Integer.parseInt(coloocCategory);
        } catch (NumberFormatException e) {

        }

        if (trackerType != null) {
            // Spara categories start at 1 and cpod categories at 12, so category "3" maps to index
            // 2 of the spara array and "14" to index 2 of the cpod array; an index outside the
            // array, such as the fallback 7 of a cpod tracker, gives resource 0, no icon.
            if (trackerType.equals("spara")) {
                int index = category - 1;
                trackerImageView.setImageResource(index >= 0 && index < categoryArray.length() ? categoryArray.getResourceId(index, 0) : 0);
            } else {
                int index = category - 12;
                trackerImageView.setImageResource(index >= 0 && index < categoryArray.length() ? categoryArray.getResourceId(index, 0) : 0);
            }
        }
        categoryArray.recycle();


        tvSelectedColoocNames.setText(coloocName);

        // Maps the severity text to a round background; any other value leaves the layout's
        // background, and the same mapping is repeated in updateTrackerSuccessListener.
        if (severity.equals("disabled")) {
            trackerImageView.setBackground(ContextCompat.getDrawable(this, R.drawable.round_serverity_alarm_off));
        } else if (severity.equals("update") || severity.equals("pending")) {
            trackerImageView.setBackground(ContextCompat.getDrawable(this, R.drawable.round_severity_update));
        } else if (severity.equals("alarm")) {
            trackerImageView.setBackground(ContextCompat.getDrawable(this, R.drawable.round_severity_alarm));
        } else if (severity.equals("ok")) {
            trackerImageView.setBackground(ContextCompat.getDrawable(this, R.drawable.round_severity_ok));
        }


    }


    /**
     * Asks for confirmation before deleting; only the positive button calls deleteGeofence, and
     * cancel just closes the dialog.
     */
    private void showDeleteAlert() {


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.delete_geofence_confirmation));
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                deleteGeofence();
            }
        });
        builder.setNegativeButton("Avbryt", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();

            }
        });


        builder.show();


    }

    /**
     * Sends the current states of all three switches, not only the one that changed, so the server
     * always receives a full snapshot of the toggles.
     */
    private void updateGeofence() {

        // Resetting here means the next user toggle of an alert switch is sent again after the
        // main switch has finished its cascade.
        isMainSwitchChanged = false;
        RequestQueue requestQueue = MyVolley.getRequestQueue();
        JSONObject geofenceObj = new JSONObject();
        try {
            geofenceObj.put("coloocId", geofence.getColoocId());
            geofenceObj.put("id", geofence.getId());
            geofenceObj.put("active", swActive.isChecked());
            geofenceObj.put("pushNotification", swNotification.isChecked());
            geofenceObj.put("smsNotification",swSms.isChecked());
        } catch (Exception e) {
        }

        // Fills the endpoint template: {:id} becomes the colooc id from the geofence's colooc and
        // {:gid} becomes the geofence id, so colooc 42 with geofence "g7" yields a path containing
        // 42 and g7.
        String url = ConfigURL.GEOFENCE_UPDATE.replace("{:id}", String.valueOf(geofence.getColooc().getId())).replace("{:gid}",geofence.getId());

        SparaJsonRequest putRequest = new SparaJsonRequest(Request.Method.PUT, url, geofenceObj, geofenceUpdateSuccessListener(), geofenceUpdateErrorListener());
        putRequest.setAuthorization("Bearer " + mPrefernceManager.getColoocAccessToken());
        // Volley's policy arguments are timeout in milliseconds, retry count and backoff, so this
        // makes one attempt that waits up to 30 seconds.
        putRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                1.0f));
        requestQueue.add(putRequest);
        // The dialog is dismissed by whichever of the two listeners below runs.
        progress.show();


    }

    private Response.ErrorListener geofenceUpdateErrorListener() {

        // Any network or HTTP failure shows the common error snackbar; the switches keep the
        // states the user set.
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                createSnackBar(R.color.red, getResources().getString(R.string.error_common));
                progress.dismiss();

            }
        };
    }

    private Response.Listener<JSONObject> geofenceUpdateSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progress.dismiss();
                if (response != null) {
                    try {
                        String status = response.getString("status");
                        // A status of "0" is treated as success; other values dismiss the progress
                        // dialog without feedback.
                        if (status.equals("0")) {

                            // Mirrors the main switch into the tracker's GEO configuration: "1"
                            // when active, "0" when not.
                            String trackerGeofenceStatus = "0";
                            if(swActive.isChecked()){
                                trackerGeofenceStatus = "1";
                            }
                            updateTrackerDefaultStatus(trackerGeofenceStatus,"GEO");


                           // The event is sticky, so a subscriber that registers later still
                           // receives the latest UPDATE_GEOFENCE message.
                           EventBus.getDefault().postSticky(new MessageEvent(MessageEvent.UPDATE_GEOFENCE, "UPDATE_GEOFENCE"));
                        }
                    } catch (JSONException e) {

                    }
                }
            }
        };
    }

    /**
     * Uses the same {:id} and {:gid} substitution as updateGeofence but with the DELETE endpoint
     * and an empty JSON body.
     */
    private void deleteGeofence() {
        RequestQueue requestQueue = MyVolley.getRequestQueue();
        JSONObject geofenceObj = new JSONObject();

        String url = ConfigURL.GEOFENCE_DELETE.replace("{:id}", geofence.getColooc().getId() + "").replace("{:gid}", geofence.getId());

        SparaJsonRequest deleteRequest = new SparaJsonRequest(Request.Method.DELETE, url, geofenceObj, geofenceDeleteSuccessListener(), geofenceDeleteErrorListener());
        deleteRequest.setAuthorization("Bearer " + mPrefernceManager.getColoocAccessToken());

        requestQueue.add(deleteRequest);
        progress.show();


    }

    private Response.ErrorListener geofenceDeleteErrorListener() {

        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                createSnackBar(R.color.red, getResources().getString(R.string.error_common));
                progress.dismiss();

            }
        };
    }

    /**
     * On status "0" it notifies subscribers first and then closes the screen via onBackPressed;
     * other statuses leave the screen open.
     */
    private Response.Listener<JSONObject> geofenceDeleteSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progress.dismiss();
                if (response != null) {
                    try {
                        String status = response.getString("status");
                        if (status.equals("0")) {

                            EventBus.getDefault().postSticky(new MessageEvent(MessageEvent.UPDATE_GEOFENCE, "UPDATE_GEOFENCE"));
                            onBackPressed();
                        }
                    } catch (JSONException e) {

                    }
                }
            }
        };
    }


    /**
     * color is a color resource id, resolved against this activity; the text is forced white so it
     * stays readable on the given background.
     */
    private void createSnackBar(int color, String msg) {
        Snackbar snackbar = Snackbar.make(snackRoot, msg, Snackbar.LENGTH_SHORT);
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        sbView.setBackgroundColor(ContextCompat.getColor(UpdateGeofenceActivity.this, color));
        snackbar.show();

    }


    /**
     * The positive button unchecks the SMS switch, which runs swSms's listener and therefore sends
     * a full update unless isMainSwitchChanged is set.
     */
    private void showSmsAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.sms_warning_title);
        builder.setMessage(R.string.sms_warning_msg);
        builder.setPositiveButton("Ja", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                swSms.setChecked(false);
                dialogInterface.dismiss();

            }
        });
        builder.setNegativeButton("Nej", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();

            }
        });
        builder.show();


    }

    //Update the tracker's default status for the given configuration type
    private void updateTrackerDefaultStatus(String status, String configurationType) {

        RequestQueue requestQueue = MyVolley.getRequestQueue();
        JSONObject jsonParams = new JSONObject();
        String url = ConfigURL.UPDATE_COLOOC_STATUS;


        try {
            jsonParams.put("coloocId", coloocId);
            jsonParams.put("configurationType", configurationType);
            jsonParams.put("value", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The body is captured as a final string so the anonymous request below can encode it in
        // getBody.
        final String mRequestBody = jsonParams.toString();


        StringRequest stringRequest = new StringRequest(Request.Method.PUT, url, updateTrackerSuccessListener(), updateTrackerErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                Locale locale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
                String accessToken = mPrefernceManager.getColoocAccessToken();
                params.put("Authorization", "Bearer " + accessToken);
                params.put("Accept-Language", "" + locale.getLanguage());
                params.put("User-Agent", "Android :" + Build.VERSION.RELEASE);
                params.put("x-app-type", "cpod");

                return params;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // The JSON is sent as UTF-8 bytes, matching the charset declared in
                    // getBodyContentType.
                    return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", mRequestBody, "utf-8");
                    return null;
                }
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // If decoding fails the reply stays an empty string, which makes the JSON parse in
                // the success listener throw and be caught there.
                String responseString = "";
                if (response != null) {
                    try {
                        // The charset comes from the response's Content-Type header, falling back
                        // to Volley's default when none is given.
                        responseString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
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

        // Same single-attempt, 30-second policy as the geofence update.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                1.0f));
        requestQueue.add(stringRequest);


    }

    /**
     * A failure here is only logged; the geofence update has already succeeded and the icon keeps
     * its previous color.
     */
    private Response.ErrorListener updateTrackerErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("teee-->", error.toString());
            }
        };
    }

    /**
     * Expects a reply shaped as status plus object.trackerStatusResponse; when status is "0" and a
     * trackerStatusSeverity is present, it stores that severity and recolors the icon.
     */
    private Response.Listener<String> updateTrackerSuccessListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("trrr-->", response);
                try {
                    JSONObject result = new JSONObject(response);
                    String status = result.getString("status");
                    JSONObject object = result.getJSONObject("object");
                    // A missing "object" or "trackerStatusResponse" throws JSONException, which
                    // skips the recolor.
                    JSONObject trackerStatusObject = object.getJSONObject("trackerStatusResponse");

                    if (status.equals("0") && trackerStatusObject.has("trackerStatusSeverity")) {

                        // Storing the new severity keeps the field in step with the icon shown.
                        severity = trackerStatusObject.getString("trackerStatusSeverity");
                        //Change color for severity
                        if (severity.equals("disabled")) {
                            trackerImageView.setBackground(ContextCompat.getDrawable(UpdateGeofenceActivity.this, R.drawable.round_serverity_alarm_off));
                        } else if (severity.equals("update") || severity.equals("pending")) {
                            trackerImageView.setBackground(ContextCompat.getDrawable(UpdateGeofenceActivity.this, R.drawable.round_severity_update));
                        } else if (severity.equals("alarm")) {
                            trackerImageView.setBackground(ContextCompat.getDrawable(UpdateGeofenceActivity.this, R.drawable.round_severity_alarm));
                        } else if (severity.equals("ok")) {
                            trackerImageView.setBackground(ContextCompat.getDrawable(UpdateGeofenceActivity.this, R.drawable.round_severity_ok));
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        };
    }
}
