/*
 * Shows the geofences of one tracker and lets the user add, open and switch them on or off.
 * onCreate reads the tracker's details and a starting geofence list from the launching Intent.
 * setUpView then binds that list to GeofenceAdapter, sets the tracker icon and its severity
 * background, and wires a bottom sheet that opens AddGeofenceActivity for a polygon or a circle.
 * Switching a fence sends a PUT, then a tracker status update and a fresh GET; the GET rebuilds
 * the shared geofenceList, activeGeo and activePosition. A sticky UPDATE_GEOFENCE event also
 * starts that reload, and isUpdated makes leaving the screen post a sticky REFRESH_MAP event.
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
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.ConfigurationCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.synevia.prod.adapter.GeofenceAdapter;
import com.synevia.prod.model.Geofence;
import com.synevia.prod.model.GeofenceWrap;
import com.synevia.prod.network.SparaJsonRequest;
import com.synevia.prod.utils.ConfigURL;
import com.synevia.prod.utils.MessageEvent;
import com.synevia.prod.utils.SharedPrefernceManager;
import com.synevia.prod.utils.SparaProgressDialog;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives two kinds of row callback from GeofenceAdapter. One opens a fence for editing; the
 * other comes from its on/off switch, and the two overloads differ only in parameter order.
 */
public class GeofenceListActivity extends Activity implements
    GeofenceAdapter.OnGeofenceAdapterInteractionListener {

  private CoordinatorLayout snackRoot;
  private SharedPrefernceManager mPrefernceManager;
  private ImageButton ibBack;
  private RecyclerView geofenceRecyclerView;
  /**
   * geofenceList is the same list object the adapter was built with, so it is cleared and refilled
   * in place and never reassigned; the adapter then only needs a notify.
   */
  private ArrayList<Geofence> geofenceList;
  /**
   * activeGeo is the fence that is currently switched on, or null when none is. activePosition is
   * its row, or -1 for none.
   */
  private Geofence activeGeo;

  private GeofenceAdapter geofenceAdapter;
  private String coloocName, retrivedId;
  private double latitude, longitude;
  private int activePosition;
  private TextView tvSelectedColoocNames, tvCircle, tvPolygon, tvNoGeo;
  /**
   * isUpdated is set after any successful change or refresh request, and is read only by
   * onBackPressed.
   */
  private boolean isUpdated;
  private String seen;
  private ImageView trackerImageView, ibInfo;
  /**
   * categoryArray is recycled at the end of setUpView, so it must not be read after that call.
   */
  private TypedArray categoryArray;
  private boolean location, move;
  private String address, coloocId, userType, severity, coloocColor, trackerStatus, trackerType, coloocCategory;
  private SparaProgressDialog progress;
  private Button btnAddGeofence;
  BottomSheetBehavior sheetBehavior;
  private RelativeLayout bottomSheet;

  /**
   * Reads every extra before setContentView so that setUpView can use them. Missing string extras
   * stay null, and missing coordinates become 0.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Window window = getWindow();
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      window.setStatusBarColor(getResources().getColor(R.color.main_back_dark));
    }
    mPrefernceManager = new SharedPrefernceManager(this);
    coloocName = getIntent().getStringExtra("name");
    address = getIntent().getStringExtra("address");
    seen = getIntent().getStringExtra("seen");
    location = getIntent().getBooleanExtra("location",false);
    move = getIntent().getBooleanExtra("move",false);
    coloocId = getIntent().getStringExtra("coloocId");
    retrivedId = getIntent().getStringExtra("userID");
    userType = getIntent().getStringExtra("userType");
    severity=getIntent().getStringExtra("severity");
    coloocColor=getIntent().getStringExtra("coloocColor");
    trackerStatus=getIntent().getStringExtra("trackerStatus");
    coloocCategory=getIntent().getStringExtra("coloocCategory");
    latitude=getIntent().getDoubleExtra("latitude", 0);
    longitude=getIntent().getDoubleExtra("longitude", 0);
    ArrayList<Geofence> temp = getIntent().getParcelableArrayListExtra("geofenceList");
    trackerType=getIntent().getStringExtra("trackerType");
    // The list from the Intent is copied into a new list, so later clear/addAll calls change this
    // list and not the Intent's.
    geofenceList=new ArrayList<>();
    if (temp != null) {
      geofenceList.clear();
      geofenceList.addAll(temp);
    }
    // The tracker type picks which category icon array is used. Later indexing depends on this
    // choice, because the two arrays number their categories from different starting values. A
    // missing type gets the second array.
    if("spara".equals(trackerType)){
      categoryArray=getResources().obtainTypedArray(R.array.category_id);
    }else{
      categoryArray=getResources().obtainTypedArray(R.array.category_id_cpod);
    }
    activeGeo = getIntent().getParcelableExtra("geofence");
    // A missing position gives -1, which the adapter is given as "no row checked".
    activePosition = getIntent().getIntExtra("list_positon", -1);
    progress = new SparaProgressDialog(this);
    setContentView(R.layout.activity_geofence_list);
    isUpdated = false;
    setUpView();
  }

  /**
   * Must run after setContentView, because every findViewById here depends on the inflated layout.
   */
  private void setUpView() {
    snackRoot = findViewById(R.id.snackShareColooc);
    ibBack = findViewById(R.id.ibBack);
    tvCircle = findViewById(R.id.tvCircle);
    tvPolygon = findViewById(R.id.tvPolygon);
    tvNoGeo = findViewById(R.id.tvNoGeo);
    ibBack.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        onBackPressed();
      }
    });
    geofenceRecyclerView = findViewById(R.id.geofenceRecyclerView);
    btnAddGeofence = findViewById(R.id.btnAddGeofence);
    tvSelectedColoocNames = findViewById(R.id.tvSelectedColoocNamesh);
    trackerImageView = findViewById(R.id.trackerImageView);

    // The adapter gets this activity both as context and as the listener for its row callbacks.
    geofenceAdapter = new GeofenceAdapter(this, GeofenceListActivity.this, geofenceList);
    geofenceAdapter.setLastCheckedPosition(activePosition);
    LinearLayoutManager mLayoutManager =
        new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
    geofenceRecyclerView.setAdapter(geofenceAdapter);
    geofenceRecyclerView.setLayoutManager(mLayoutManager);
    bottomSheet = findViewById(R.id.bottom_sheet_geo);
    ibInfo = findViewById(R.id.ibInfo);
    sheetBehavior = BottomSheetBehavior.from(bottomSheet);

    // The sheet starts hidden, and the add button toggles it between expanded and hidden.
    sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

    btnAddGeofence.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (sheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
          sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
          sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
      }
    });

    // The first tap only expands the sheet. A tap while the sheet is expanded hides it and opens
    // AddGeofenceActivity with shape "P" and every tracker extra passed on.
    tvPolygon.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        if (sheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
          sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
          sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
          Intent intent = new Intent(GeofenceListActivity.this, AddGeofenceActivity.class);
          intent.putExtra("name", coloocName);
          intent.putExtra("seen", seen);
          intent.putExtra("address", address);
          intent.putExtra("location", location);
          intent.putExtra("move", move);
          // Concatenating with "" makes each of these extras a String; a null field is sent as the
          // text "null".
          intent.putExtra("coloocId", coloocId + "");
          intent.putExtra("userID", retrivedId + "");
          intent.putExtra("userType", userType + "");
          intent.putExtra("coloocColor", coloocColor);
          intent.putExtra("trackerStatus", trackerStatus);
          intent.putExtra("coloocCategory", coloocCategory);
          intent.putExtra("latitude", latitude);
          intent.putExtra("longitude", longitude);
          intent.putExtra("severity",severity);
          intent.putExtra("shape", "P");
          intent.putExtra("trackerType",trackerType);
          startActivity(intent);
        }
      }
    });
    // Same two-step behaviour as the polygon option, but with shape "S".
    tvCircle.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        if (sheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
          sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
          sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
          Intent intent = new Intent(GeofenceListActivity.this, AddGeofenceActivity.class);
          intent.putExtra("name", coloocName);
          intent.putExtra("seen", seen);
          intent.putExtra("address", address);
          intent.putExtra("location", location);
          intent.putExtra("move", move);
          intent.putExtra("coloocId", coloocId + "");
          intent.putExtra("userID", retrivedId + "");
          intent.putExtra("userType", userType + "");
          intent.putExtra("coloocColor", coloocColor);
          intent.putExtra("trackerStatus", trackerStatus);
          intent.putExtra("coloocCategory", coloocCategory);
          intent.putExtra("latitude", latitude);
          intent.putExtra("longitude", longitude);
          intent.putExtra("severity",severity);
          intent.putExtra("shape", "S");
          intent.putExtra("trackerType",trackerType);
          startActivity(intent);
        }
      }
    });

    // Builds a help page address by putting the device's system locale language (e.g. "fr") in
    // place of the {lang} token, then opens it in the in-app browser activity.
    ibInfo.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        String cpodLiteUrl =  "https://tracker-info.example/{lang}/lite/";
        cpodLiteUrl = cpodLiteUrl.replace("{lang}", ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0).getLanguage());

        Intent intentUrl = new Intent(GeofenceListActivity.this, ColoocBrowsingAactivity.class);
        intentUrl.setData(Uri.parse(cpodLiteUrl));
        startActivity(intentUrl);
      }
    });


    // A category that is null or not a number gives NumberFormatException, which falls back to 7.
    int coloocVal;
    try {
      coloocVal = Integer.parseInt(coloocCategory);
    } catch (NumberFormatException e) {
      coloocVal = 7;
    }

    tvSelectedColoocNames.setText(coloocName);
    if (trackerType != null) {
      if(trackerType.equals("spara")){
        // Spara categories are numbered from 1, so the value minus 1 gives the array index, e.g. 3
        // -> index 2. An index outside the array gives resource 0, no icon.
        int index = coloocVal-1;
        trackerImageView.setImageResource(index >= 0 && index < categoryArray.length() ? categoryArray.getResourceId(index,0) : 0);
      }else{
        // Other tracker types number their categories from 12, so 12 -> index 0 and 14 -> index 2;
        // the fallback 7 gives no icon.
        int index = coloocVal-12;
        trackerImageView.setImageResource(index >= 0 && index < categoryArray.length() ? categoryArray.getResourceId(index,0) : 0);
      }
    }
    // Releases the typed array as soon as the icon is set; any later icon lookup would need to
    // obtain it again.
    categoryArray.recycle();

    // Picks the severity background. "update" and "pending" share a drawable, and any other value
    // leaves the layout's background in place.
    if(severity.equals("disabled")){
      trackerImageView.setBackground(ContextCompat.getDrawable(GeofenceListActivity.this, R.drawable.round_serverity_alarm_off));
    }else if(severity.equals("update") || severity.equals("pending")){
      trackerImageView.setBackground(ContextCompat.getDrawable(GeofenceListActivity.this, R.drawable.round_severity_update));
    }else if(severity.equals("alarm")){
      trackerImageView.setBackground(ContextCompat.getDrawable(GeofenceListActivity.this, R.drawable.round_severity_alarm));
    }else if(severity.equals("ok")){
      trackerImageView.setBackground(ContextCompat.getDrawable(GeofenceListActivity.this, R.drawable.round_severity_ok));
    }


    // Only "spara" shows the polygon option and only "gl500" hides it; other types keep the
    // layout's default visibility.
    if (trackerType != null) {
      if(trackerType.equals("spara")){
        tvPolygon.setVisibility(View.VISIBLE);
      }else if(trackerType.equals("gl500")){
        tvPolygon.setVisibility(View.GONE);
      }
    }

    if (geofenceList.size() == 0) {
      tvNoGeo.setVisibility(View.VISIBLE);
    } else {
      tvNoGeo.setVisibility(View.GONE);
    }
  }

  /**
   * Opens UpdateGeofenceActivity for the tapped fence. It passes along the fence that is now
   * active, so the next screen knows about it, plus the same tracker extras the add flow sends.
   */
  @Override public void GeofenceOnItemClickListener(Geofence geofence, boolean isChecked, int position) {
    Intent intent = new Intent(this, UpdateGeofenceActivity.class);
    intent.putExtra("geofence", geofence);
    intent.putExtra("active_geofence", activeGeo);
    intent.putExtra("name", coloocName);
    intent.putExtra("seen", seen);
    intent.putExtra("address", address);
    intent.putExtra("location", location);
    intent.putExtra("move", move);
    intent.putExtra("coloocId", coloocId + "");
    intent.putExtra("userID", retrivedId + "");
    intent.putExtra("userType", userType + "");
    intent.putExtra("coloocColor", coloocColor);
    intent.putExtra("trackerStatus", trackerStatus);
    intent.putExtra("coloocCategory", coloocCategory);
    intent.putExtra("latitude", latitude);
    intent.putExtra("longitude", longitude);
    intent.putExtra("severity",severity);
    intent.putExtra("ischecked",isChecked);
    intent.putExtra("trackerType",trackerType);
    startActivity(intent);
  }

  /**
   * Switch callback: hands the request to alertMessage, which decides whether to confirm first.
   */
  @Override
  public void GeofenceOnItemClickListener(Geofence geofence, int position, boolean isChecked) {
    alertMessage(geofence,position,isChecked);
  }

  /**
   * Fetches the tracker's fences with a GET. The coloocId is put in place of the URL's {:id}
   * token, and the request sends an empty JSON body with the stored access token as a Bearer
   * header.
   */
  private void getSparaFence() {
    RequestQueue mRequestQueue = MyVolley.getRequestQueue();
    JSONObject spara_fence = new JSONObject();

    String geofenceUrl = ConfigURL.GEOFENCE_LIST;
    geofenceUrl = geofenceUrl.replace("{:id}",coloocId);

    Log.d("geofence_url",geofenceUrl);

    SparaJsonRequest geofenceRequest = new SparaJsonRequest(Request.Method.GET, geofenceUrl, spara_fence,
            geofenceListSuccessListener(),geofenceListErrorListener());


    geofenceRequest.setAuthorization("Bearer " + mPrefernceManager.getColoocAccessToken());
    mRequestQueue.add(geofenceRequest);
  }

  private Response.ErrorListener geofenceListErrorListener() {
    return new Response.ErrorListener() {
      @Override public void onErrorResponse(VolleyError error) {
        // A failed list fetch only shows a red snackbar, and the list on screen keeps its previous
        // contents.
        createSnackBar(R.color.red,getResources().getString(R.string.error_common));
      }
    };
  }

  private Response.Listener<JSONObject> geofenceListSuccessListener() {
    return new Response.Listener<JSONObject>() {
      @Override public void onResponse(JSONObject response) {
        // Only status "0" changes anything; any other status leaves the list and selection as they
        // were.
        GeofenceWrap geofenceWrap = new Gson().fromJson(response.toString(), GeofenceWrap.class);
        if (geofenceWrap != null && geofenceWrap.getStatus().equals("0")) {
          // Resets the selection before the scan so that a list with no active fence ends with
          // activePosition -1 and activeGeo null.
          activePosition = -1;
          Log.i("Geofence list -->",geofenceWrap.getResultList().size()+"");
          geofenceList.clear();
          geofenceList.addAll(geofenceWrap.getResultList());
          if (geofenceList.size() == 0) {
            tvNoGeo.setVisibility(View.VISIBLE);
          } else {
            tvNoGeo.setVisibility(View.GONE);
          }
          activeGeo = null;
          int i=0;
          // If several fences are active, the last one wins: with actives at rows 1 and 3,
          // activePosition ends at 3.
          for (Geofence temp:geofenceWrap.getResultList()) {
            if(temp.isActive()){
              activeGeo=temp;
              activePosition=i;
            }
            i++;
          }
          geofenceAdapter.setLastCheckedPosition(activePosition);
          // Setting the adapter again and notifying redraws every row, so each switch reflects the
          // new checked position.
          geofenceRecyclerView.setAdapter(geofenceAdapter);
          geofenceAdapter.notifyDataSetChanged();
        }
      }
    };
  }

  /**
   * color is a color resource id, resolved here through ContextCompat, not a packed color value.
   */
  private void createSnackBar(int color, String msg) {
    final Snackbar snackBar = Snackbar.make(snackRoot, msg, Snackbar.LENGTH_SHORT);
    ViewGroup group = (ViewGroup) snackBar.getView();
    TextView textView = group.findViewById(R.id.snackbar_text);
    textView.setTextColor(Color.WHITE);
    group.setBackgroundColor(ContextCompat.getColor(this, color));
    snackBar.show();
  }

  @Override protected void onStart() {
    super.onStart();
    // Registering delivers any sticky MessageEvent posted while this screen was stopped, e.g. by
    // the add or update screens.
    EventBus.getDefault().register(this);
  }

  @Override protected void onStop() {
    super.onStop();
    // Unregistering in onStop means events posted while another screen is on top wait as sticky
    // events until the next onStart.
    EventBus.getDefault().unregister(this);
  }

  @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
  public void onEvent(MessageEvent event) {
      // UPDATE_GEOFENCE is the refresh request. The sticky event is removed once it has been handled so that
      // it does not trigger another reload on the next onStart.
      if (event.getRequestCode() == MessageEvent.UPDATE_GEOFENCE) {
        getSparaFence();
        isUpdated = true;
        EventBus.getDefault().removeStickyEvent(event);
      }
  }

  /**
   * Asks for confirmation only when a fence is being switched on while another is already active.
   * Switching off, or switching on with no active fence, goes straight to activateGeofence.
   */
  public void alertMessage(final Geofence geofence, final int position,final boolean isChecked) {
    if(activeGeo == null ||  !isChecked) {
      activateGeofence(geofence,position,isChecked);
    } else{

      AlertDialog alertDialog = new AlertDialog.Builder(GeofenceListActivity.this).create();
      alertDialog.setTitle(getString(R.string.activate_geofence));
      // The message is the localized prefix followed directly by the active fence's name.
      alertDialog.setMessage(getString(R.string.if_you_activate_this_geofence) + activeGeo.getName());

      alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
          new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              activateGeofence(geofence,position,isChecked);
              dialog.dismiss();
            }
          });

      alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
          new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              // Cancel reloads from the server, which resets the adapter's switch state to what
              // the server holds and undoes the tap on screen.
              getSparaFence();
              dialog.dismiss();
            }
          });
      alertDialog.show();
    }
  }



  /**
   * Sends a PUT that sets active, push and SMS notifications all to the same flag. The URL's {:id}
   * and {:gid} tokens are filled from the fence's own colooc id and fence id, not from this
   * screen's coloocId.
   */
  private void activateGeofence(Geofence geofence,int position,boolean isChecked){
    RequestQueue mRequestQueue = MyVolley.getRequestQueue();
    JSONObject geofenceRequest = new JSONObject();
    try {
      geofenceRequest.put("coloocId", String.valueOf(geofence.getColooc().getId()));
      geofenceRequest.put("id", geofence.getId());
      geofenceRequest.put("active",isChecked);
      geofenceRequest.put("pushNotification",isChecked);
      geofenceRequest.put("smsNotification",isChecked);
      Log.d("Activated", isChecked+"");
    } catch (Exception ignored) {
    }

    String geofenceUrl = ConfigURL.GEOFENCE_UPDATE;
    geofenceUrl = geofenceUrl.replace("{:id}", String.valueOf(geofence.getColooc().getId()));
    geofenceUrl = geofenceUrl.replace("{:gid}", geofence.getId());

    SparaJsonRequest jsonObjReq = new SparaJsonRequest(Request.Method.PUT, geofenceUrl,
        geofenceRequest, geofenceUpdateSuccessListener(isChecked), geofenceUpdateErrorListener());
    jsonObjReq.setAuthorization("Bearer " + mPrefernceManager.getColoocAccessToken());
    mRequestQueue.add(jsonObjReq);
    // The progress dialog is shown after queuing, and each of the two update listeners dismisses
    // it.
    progress.show();
  }

  private Response.ErrorListener geofenceUpdateErrorListener() {
    return new Response.ErrorListener() {
      @Override public void onErrorResponse(VolleyError error) {
        createSnackBar(R.color.red, getResources().getString(R.string.error_common));
        progress.dismiss();
      }
    };
  }

  /**
   * isChecked is captured so that the tracker's "GEO" setting can follow the switch: "1" when on,
   * "0" when off.
   */
  private Response.Listener<JSONObject> geofenceUpdateSuccessListener(final boolean isChecked) {
    return new Response.Listener<JSONObject>() {
      @Override public void onResponse(JSONObject response) {
        // Dismissed first, so that a malformed response that throws JSONException below still
        // removes the dialog.
        progress.dismiss();
        if (response != null) {
          try {
            if (response.getString("status").equals("0")) {
              isUpdated = true;
              if(isChecked)
                updateTrackerDefaultStatus("1","GEO");
              else
                updateTrackerDefaultStatus("0","GEO");
              // Reloads the list so the server decides which single row ends up checked.
              getSparaFence();
            }
          } catch (JSONException e) {
          }
        }
      }
    };
  }

  @Override public void onBackPressed() {
    // A fence added, edited or switched during this visit redraws the map once Home is back.
    if (isUpdated) {
      EventBus.getDefault().postSticky(new MessageEvent(MessageEvent.REFRESH_MAP));
    }
    super.onBackPressed();
  }

  /**
   * Sends a PUT with a raw JSON body and custom headers. The access token, the system locale
   * language, the OS release and a fixed app type are all sent as headers on each call.
   */
  private void updateTrackerDefaultStatus(final String value, String configurationType) {
    RequestQueue mRequestQueue = MyVolley.getRequestQueue();
    JSONObject trackerMqttObject = new JSONObject();
    String url = ConfigURL.UPDATE_COLOOC_STATUS;
    try {
      trackerMqttObject.put("coloocId", coloocId);
      trackerMqttObject.put("configurationType",configurationType);
      trackerMqttObject.put("value",value);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    // The body is serialized once here and sent as UTF-8 bytes by getBody.
    final String mRequestBody = trackerMqttObject.toString();
    StringRequest stringRequest =
        new StringRequest(Request.Method.PUT, url, updateTrackerSuccessListener(),
            updateTrackerErrorListener()) {

          @Override public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String> headers = new HashMap<>();
            Locale currentLocale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
            headers.put("Authorization", "Bearer " + mPrefernceManager.getColoocAccessToken());
            headers.put("Accept-Language", currentLocale.getLanguage());
            headers.put("User-Agent", "Android :" + Build.VERSION.RELEASE);
            headers.put("x-app-type", "cpod");
            return headers;
          }

          @Override public String getBodyContentType() {
            return "application/json; charset=utf-8";
          }

          @Override public byte[] getBody() throws AuthFailureError {
            try {
              return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
            } catch (UnsupportedEncodingException uee) {
              VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
                  mRequestBody, "utf-8");
              return null;
            }
          }

          // Decodes the body with the charset named in the response headers. A null response, or a
          // charset that cannot decode, leaves an empty string.
          @Override protected Response<String> parseNetworkResponse(NetworkResponse response) {
            String responseString = "";
            if (response != null) {
              try {
                responseString =
                    new String(response.data, HttpHeaderParser.parseCharset(response.headers));
              } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
              }
            }
            return Response.success(responseString, HttpHeaderParser.parseCacheHeaders(response));
          }
        };
    mRequestQueue.add(stringRequest);
  }

  private Response.ErrorListener updateTrackerErrorListener() {
    return new Response.ErrorListener() {
      @Override public void onErrorResponse(VolleyError error) {
        // Failures of the status update are only logged; the icon keeps its current background.
        Log.i("teee-->",error.toString());
      }
    };
  }

  private Response.Listener<String> updateTrackerSuccessListener() {
    return new Response.Listener<String>() {
      @Override public void onResponse(String response) {
        Log.i("trrr-->",response);

        try {
          JSONObject jsonObject = new JSONObject(response);
          String status = jsonObject.getString("status");
          // The nested object is read before status is checked, so a response without it throws
          // JSONException and nothing is changed.
          JSONObject trackerStatusResponse = jsonObject.getJSONObject("object").getJSONObject("trackerStatusResponse");
          if(status.equals("0")) {
            if(trackerStatusResponse.has("trackerStatusSeverity")){
              // Stores the new severity in the field and repaints the background with the same
              // mapping setUpView uses; a response without the key keeps the old severity.
              severity= trackerStatusResponse.getString("trackerStatusSeverity");
              if(severity.equals("disabled")){
                trackerImageView.setBackground(ContextCompat.getDrawable(GeofenceListActivity.this, R.drawable.round_serverity_alarm_off));
              }else if(severity.equals("update") || severity.equals("pending")){
                trackerImageView.setBackground(ContextCompat.getDrawable(GeofenceListActivity.this, R.drawable.round_severity_update));
              }else if(severity.equals("alarm")){
                trackerImageView.setBackground(ContextCompat.getDrawable(GeofenceListActivity.this, R.drawable.round_severity_alarm));
              }else if(severity.equals("ok")){
                trackerImageView.setBackground(ContextCompat.getDrawable(GeofenceListActivity.this, R.drawable.round_severity_ok));
              }
            }
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    };
  }

}
