/*
 * Shows the user's trackers as coloured markers on a Google map and keeps them current by fetching
 * the tracker list again on a repeating main-thread timer, on events and when the screen becomes
 * visible. Each fetch clears the map, stores the parsed ResultList entries in results and redraws
 * the markers. Each marker's snippet packs every tracker field into one string, joined by a
 * separator character.
 * Tapping a marker splits that snippet into dataArray, draws the tracker's circle or polygon
 * geofence, fits the camera and slides up a detail popup whose buttons share, dismiss alarms or
 * request updates. A GoogleApiClient, connected in onStart, supplies the device location for the
 * first camera position.
 */
package com.synevia.prod.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.ConfigurationCompat;
import android.support.v4.os.LocaleListCompat;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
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
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.synevia.prod.ActivationActivity;
import com.synevia.prod.ColoocHomeActivity;
import com.synevia.prod.LoginController;
import com.synevia.prod.MyVolley;
import com.synevia.prod.R;
import com.synevia.prod.ShareColoocActivity;
import com.synevia.prod.TemperatureActivity;
import com.synevia.prod.model.Beacon;
import com.synevia.prod.model.ColoocInfo;
import com.synevia.prod.model.GeofenceCoordinate;
import com.synevia.prod.model.ResultList;
import com.synevia.prod.network.ColoocJsonArrayRequest;
import com.synevia.prod.utils.ApiManager;
import com.synevia.prod.utils.ColoocConstants;
import com.synevia.prod.utils.ConfigURL;
import com.synevia.prod.utils.DateTimeFormattter;
import com.synevia.prod.utils.MessageEvent;
import com.synevia.prod.utils.PermissionManager;
import com.synevia.prod.utils.SharedPrefernceManager;
import com.synevia.prod.utils.SilentEvent;
import com.synevia.prod.view.PulsAnimation;
import com.synevia.prod.view.SwipeGestureListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.gson.Gson;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.altbeacon.beacon.BeaconConsumer;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : Fragment class for COLOOC MAP screen
 */

public class MapFragment extends Fragment implements OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        BeaconConsumer, LocationListener, GoogleMap.OnMarkerClickListener {

    /**
     * Time spans in milliseconds. FIVE_MIN (300000) and TWO_MIN (120000) are the time limits used
     * when judging the last known location in onConnected.
     */
    private static final long ONE_MIN = 60 * 1000;
    private static final long FIVE_MIN = 5 * ONE_MIN;
    private static final long POLLING_FREQ = 30 * 1000;
    private static final long FASTEST_UPDATE_FREQ = 5 * 1000;
    private static final long TWO_MIN = ONE_MIN * 2;
    /**
     * Accuracy limits in metres. A last known fix worse than 500 m starts fresh updates, and a new
     * fix better than 25 m stops them in onLocationChanged.
     */
    private static final float MIN_LAST_READ_ACCURACY = 500.0f;
    private static final float MIN_ACCURACY = 25.0f;
    /**
     * Smallest displacement in metres between delivered updates, applied to mLocationRequest in
     * onCreate.
     */
    private static final int MIN_DISTANCE = 5;
    protected static final String TAG = "MapFragment";
    /**
     * Request code sent with every location permission request, including the coarse-location one,
     * and checked in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_FINE_LOCATION = 1;
    /**
     * Joins the fields of a marker snippet: the unit separator control character, which names,
     * addresses and messages do not contain, whereas they may contain an underscore.
     */
    private static final String SNIPPET_SEPARATOR = "\u001F";


    private View rootView;
    private MapView mMapView;
    private GoogleMap mGoogleMap;
    private long waitInterval = 45 * 1000;
    private long waitIntervalForeground = 20 * 1000;
    private long scanPeriod = 8 * 1000;
    /**
     * Becomes true in onMapReady. The fetch handler and refreshMap draw markers only after that,
     * so data that arrives earlier is kept in results but not drawn.
     */
    private boolean mapReady = false;
    private LoginController loginController;
    private AnimationSet breadingAnimations;
    private PermissionManager mPermissionManager;
    /**
     * Tracker list from the latest fetch. It is cleared and refilled on every successful response
     * and read by the center button, refreshMap and showActiveFence.
     */
    private List<ResultList> results;
    private int selectedTag;
    private ImageView trackerImageView;
    private TextView statusTextView;
    /**
     * Reassigned to the spara or the other icon array each time an icon is chosen, so its contents
     * follow the last tracker drawn.
     */
    private TypedArray categoryArray;
    private String packageName = "";
    private GestureDetector mDetector;
    private Activity activity;
    /**
     * Tracker id (snippet position 5) of the last marker whose popup was loaded.
     */
    private String currentMarker;
    private Handler mHandler;

    private boolean moveActivated;
    private boolean locationActivated;

    /**
     * Milliseconds between repeated fetches. onCreate replaces it with the stored refresh interval
     * when that is non-zero.
     */
    private int mInterval = 1000 * 30; // 30 seconds by default

    /**
     * Markers created by the latest addColoocMarkers call. The list is emptied at the start of
     * each call and scanned after a fetch to reopen the popup.
     */
    ArrayList<Marker> allMakers;
    private CoordinatorLayout snackRoot;
    private String coloocID;


    private SharedPrefernceManager mPrefernceManager;
    /**
     * Holds the selected tracker's fields split from a marker snippet. The popup listeners read it
     * only when clicked, so they see the most recently parsed marker. It starts as 50 nulls,
     * showOnMapClickListener writes only positions 0 and 5, and addColoocMarkers writes the focused
     * tracker's severity to position 15 before drawing its geofence.
     */
    private String[] dataArray = new String[50];

    /**
     * Marker whose popup was last opened. Its tag is compared with the refreshed markers to reopen
     * the popup after a fetch.
     */
    private Marker selectedMarker;

    private double selecteMarkerLat;
    private double selectedMarkerLng;

    /**
     * True while a tracker is focused. slideUp and the home activity callback set it, and
     * slideDown clears it. While it is set, onConnected and the push handling do not move the
     * camera.
     */
    private boolean isMarkerSelected = false;

    private String trackerStatus;

    private int dialogHeight;
    private int screenHeight;
    private int screenWidth;


    private RelativeLayout rlMarkerPopUp;


    private RelativeLayout rlTemp;


    private String statuName;
    private String severity;
    private String marker_tag = "ttemp";
    /**
     * Cleared by the first camera move in onConnected and by the first successful update request.
     * While it is still true, the update snackbar is not shown.
     */
    private boolean isFirstTime = true;
    private PulsAnimation groundAnimation;
    private List<Beacon> beaconsList;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    /**
     * Circular geofence currently drawn. It is removed before a new one is added and when the
     * popup slides down.
     */
    Circle circle;
    private boolean isOnResumed;
    private boolean isComingBackToMap;
    /**
     * Vertex positions and vertex markers of the drawn polygon geofence. showActiveFence rebuilds
     * them and removePolygon empties them.
     */
    ArrayList<LatLng> arrayPoints;
    ArrayList<Marker> arrayMakers;
    Polygon polygon;
    private ImageView ivCenterTracker;
    private ImageView ivBuyTracker;
    private ImageView ivAddTracker;
    private Location mBestReading;
    private Gson gson = new Gson();
    /**
     * While false, loadMarkerPopUpDialog fits the camera to the geofence bounds instead of zooming
     * on the marker. showActiveFence sets it false whenever it draws a fence.
     */
    private boolean isZoomAnimate;
    /**
     * True between slideUp and slideDown. A fetch that completes while it is set reloads the popup
     * for the matching refreshed marker, so its fields stay current.
     */
    private boolean isPopupOpen;

    /**
     * Prepares everything that does not need the view: screen size, preferences, refresh interval,
     * the location client and request, and a first fetch. It also hands a listener to the host
     * activity, which is cast to ColoocHomeActivity; any other host makes the cast throw
     * ClassCastException.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        activity = getActivity();

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // screenHeight later sets the map's bottom padding to one third of the screen while the
        // popup is shown.
        screenHeight = displaymetrics.heightPixels;
        screenWidth = displaymetrics.widthPixels;


        mPrefernceManager = new SharedPrefernceManager(
                getApplicationContext());

        // A stored interval of 0 means none was set, so the 30 second default stays.
        if (mPrefernceManager.getMapRefreshInterval() != 0) {
            mInterval = mPrefernceManager.getMapRefreshInterval();
        }
        Log.i("mInterval", mInterval + "");
        // Bound to the main looper, so the repeating fetch and its UI work run on the UI thread.
        mHandler = new Handler(Looper.getMainLooper());
        packageName = activity.getPackageName();


        // Built once per fragment instance. onStart connects it and onStop disconnects it.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(activity)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }

        categoryArray = getResources().obtainTypedArray(R.array.category_id);
        mPermissionManager = new PermissionManager(activity);

        results = new ArrayList<>();
        loginController = new LoginController(activity);


        // High accuracy, at most every 30 s, at least 5 s apart, and only after moving 5 m. It is
        // used only when onConnected finds no usable last known fix.
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(POLLING_FREQ);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_FREQ);
        mLocationRequest.setSmallestDisplacement(MIN_DISTANCE);

        allMakers = new ArrayList<>();

        // Starts loading trackers before the map exists. The response fills results, but markers
        // are drawn only once mapReady is true.
        createLatesColoocInfoRequest();

        ((ColoocHomeActivity) activity).passInterface(new ColoocHomeActivity.SparaMapFragmentListener() {
            @Override
            public void showOnMapClickListener(double lat, double lng, String coloocname, String coloocID, MarkerOptions marker) {

                // Marks a tracker as focused. The marker rebuild after the fetch below then finds
                // it by name in dataArray[0] and draws its geofence.
                isMarkerSelected = true;

                dataArray[0] = coloocname;
                dataArray[5] = coloocID;
                selecteMarkerLat = lat;
                selectedMarkerLng = lng;

                // The passed marker is added only on the first call. Later calls keep that marker
                // and update only the stored position and the camera.
                if (selectedMarker == null) {
                    selectedMarker = mGoogleMap.addMarker(marker);
                    selectedMarker.setTag(coloocID);
                }

                createLatesColoocInfoRequest();

                // Zoom level 14 is used for every single-tracker focus in this class.
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(selecteMarkerLat, selectedMarkerLng), 14));

            }

            @Override
            public void refreshMapAfterGeoUpdate() {
                // Called by the host after a geofence change, so the map shows the new fence on
                // the next response.
                createLatesColoocInfoRequest();
            }

        });

    }

    /**
     * Inflates the layout, starts the MapView lifecycle and asynchronous map loading, and wires
     * the three floating buttons. The repeating fetch starts here, so each view creation runs one
     * fetch at once and schedules the next after mInterval.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        rootView = inflater.inflate(R.layout.fragment_map, container, false);
        rlMarkerPopUp = (RelativeLayout) rootView.findViewById(R.id.popView);

        MapsInitializer.initialize(activity);
        mMapView = (MapView) rootView.findViewById(R.id.colooc_map);
        // MapView needs its lifecycle forwarded. This call pairs with the onResume, onPause,
        // onSaveInstanceState, onLowMemory and onDestroy forwards below.
        mMapView.onCreate(savedInstanceState);
        // onMapReady receives the map later; until then mGoogleMap is null.
        mMapView.getMapAsync(this);

        snackRoot = (CoordinatorLayout) rootView.findViewById(R.id.snackMap);
        ivCenterTracker = (ImageView) rootView.findViewById(R.id.ivCenterTracker);
        ivBuyTracker = (ImageView) rootView.findViewById(R.id.ivBuyTracker);
        ivAddTracker = (ImageView) rootView.findViewById(R.id.ivAddTracker);

        // With no registered trackers, the activation screen is opened on top of the map.
        if (mPrefernceManager.getColoocCount() == 0) {
            startActivity(new Intent(activity, ActivationActivity.class));
        }
        Log.d(TAG, "onCreateView");

        startRepeatingTask();

        ivCenterTracker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Centers only on the first tracker, and only when it has non-null, non-zero
                // coordinates; a coordinate of exactly 0.0 counts as unknown. The button itself is
                // visible only when exactly one tracker was fetched.
                if (results != null) {

                    if (!results.isEmpty() && results.get(0) != null) {
                        if (results.get(0).getLatitude() != null && results.get(0).getLongitude() != null) {

                            if (results.get(0).getLatitude() != 0.0 && results.get(0).getLongitude() != 0.0) {
                                LatLng latLng = new LatLng(results.get(0).getLatitude(), results.get(0).getLongitude());

                                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
                            }
                        }
                    }
                }
            }
        });


        ivBuyTracker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Uri uri = Uri.parse("https://webshop.example/en/products/tracker-lite/ ");
                // Opens the parsed web address in whichever app handles ACTION_VIEW.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });


        ivAddTracker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens activation so another tracker can be added; it appears on the map after a
                // later fetch.
                Intent intent = new Intent(activity, ActivationActivity.class);
                startActivity(intent);

            }
        });

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the MapView keep its camera and state across recreation; the same bundle reaches
        // mMapView.onCreate.
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        // Connecting leads to onConnected, which handles permissions and the first camera
        // position. Registering with EventBus delivers sticky events that were posted while the
        // fragment was stopped.
        mGoogleApiClient.connect();
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        // Disconnecting ends location updates tied to this client, and unregistering stops event
        // callbacks until the next onStart.
        mGoogleApiClient.disconnect();
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Stores the map, enables the my-location layer when permitted and installs the marker and map
     * click listeners. Tapping empty map closes an open popup. A location client that is already
     * connected then gets onConnected's handling, which waits for the map.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        setUpMap();
        // Set after setUpMap, so fetch responses from now on draw markers. Responses that arrived
        // earlier are shown by the next timed fetch.
        mapReady = true;

        // Marker taps go to onMarkerClick, which returns true, so the map's default info window
        // and camera move do not run.
        mGoogleMap.setOnMarkerClickListener(this);

        mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);
        mGoogleMap.getUiSettings().setZoomControlsEnabled(false);



        mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {

                if (rlMarkerPopUp.getVisibility() == View.VISIBLE) {

                    slideDown(rlMarkerPopUp);

                }

            }
        });

        // A location client that connected before the map was ready is handled now.
        if (mGoogleApiClient.isConnected()) {
            onConnected(null);
        }

    }

    /**
     * Enables the blue-dot location layer when fine location is granted. Otherwise it shows an
     * explanation dialog and requests the permission when the dialog is dismissed. onConnected and
     * bestLastKnownLocation repeat the same pattern.
     */
    private void setUpMap() {


        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {


            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("App needs location access");
            builder.setMessage("Please grant location access so this app can detect beacons");
            builder.setPositiveButton(android.R.string.ok, null);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @TargetApi(23)
                @Override
                public void onDismiss(DialogInterface dialog) {

                    ActivityCompat.requestPermissions(activity, new
                            String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_FINE_LOCATION);
                }

            });
            builder.show();
        } else {
            mGoogleMap.setMyLocationEnabled(true);
            mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);
        }

    }

    /**
     * Looks up a drawable by name in this package; getIdentifier returns 0 when no drawable has
     * that name.
     */
    private int getResourceId(String pVariableName) {
        return getResources().getIdentifier(pVariableName, "drawable", packageName);
    }

    /**
     * Adds one marker per tracker that has valid coordinates. The icon is a category background
     * tinted by status severity, with the category symbol drawn on top, and the snippet carries
     * every field the popup and share screen need. It also redraws the focused tracker's geofence
     * and handles a pending push focus. An error for one tracker is logged and the loop goes on.
     */
    private void addColoocMarkers(List<ResultList> coloocList) {

        MarkerOptions markerOptions;

        // allMakers lists only markers from this call. Callers clear the map first, so the old
        // markers are already gone.
        allMakers.clear();

        if (coloocList != null) {
            for (ResultList colooc : coloocList) {

                // Stops drawing once the fragment is detached, because the steps below need
                // resources and a context.
                if (isAdded()) {
                    // Trackers with a null or zero latitude or longitude get no marker.
                    if (colooc.getLatitude() != null && colooc.getLatitude() != 0.0 && colooc.getLongitude() != null && colooc.getLongitude() != 0.0) {

                        try {

                            // The background drawable name is 'i', then the category, then '1';
                            // for example, category 3 gives i31.
                            Drawable coloocIcon = ContextCompat.getDrawable(getContext(), getResourceId("i" + colooc.getColoocCategory() + "1"));

                            // Default used when the category is not a number.
                            int imageId = 10;

                            try {
                                imageId = Integer.parseInt(colooc.getColoocCategory());
                            } catch (NumberFormatException er) {

                            }

                            Bitmap icon;

                            // The category number indexes the icon arrays: spara trackers use
                            // category_id at category - 1, and the others use category_id_cpod at
                            // category - 12. For example, category 3 on a spara tracker reads
                            // index 2, and category 14 on another type also reads index 2. An
                            // index outside the array gives resource 0, so no symbol is drawn.
                            if (colooc.getTrackerType().equals("spara")) {
                                categoryArray = getResources().obtainTypedArray(R.array.category_id);
                                icon = BitmapFactory.decodeResource(getResources(), imageId - 1 >= 0 && imageId - 1 < categoryArray.length() ? categoryArray.getResourceId(imageId - 1, 0) : 0);
                            } else {
                                categoryArray = getResources().obtainTypedArray(R.array.category_id_cpod);
                                icon = BitmapFactory.decodeResource(getResources(), imageId - 12 >= 0 && imageId - 12 < categoryArray.length() ? categoryArray.getResourceId(imageId - 12, 0) : 0);
                            }


                            int colorCode = 0;


                            // Severity chooses the tint. Update or pending, alarm, ok and disabled
                            // each have a colour; any other value, or null, uses petrolium.
                            if (colooc != null && colooc.getTrackerStatusSeverity() != null) {
                                if (colooc.getTrackerStatusSeverity().equals("update") || colooc.getTrackerStatusSeverity().equals("pending")) {
                                    colorCode = ContextCompat.getColor(getContext(), R.color.tracker_status_pending_update);
                                } else if (colooc.getTrackerStatusSeverity().equals("alarm")) {
                                    colorCode = ContextCompat.getColor(getContext(), R.color.tracker_status_alaram);
                                } else if (colooc.getTrackerStatusSeverity().equals("ok")) {
                                    colorCode = ContextCompat.getColor(getContext(), R.color.tracker_status_ok);
                                } else if (colooc.getTrackerStatusSeverity().equals("disabled")) {
                                    colorCode = ContextCompat.getColor(getContext(), R.color.tracker_status_alaram_off);
                                } else {
                                    colorCode = ContextCompat.getColor(getContext(), R.color.petrolium);
                                }
                            } else {
                                colorCode = ContextCompat.getColor(getContext(), R.color.petrolium);
                            }

                            coloocIcon.setColorFilter(colorCode, PorterDuff.Mode.LIGHTEN);

                            // Copied as ARGB_8888 with mutable set to true, so the Canvas can draw
                            // on the copy without touching the drawable's own bitmap.
                            Bitmap b = ((BitmapDrawable) coloocIcon).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                            Canvas canvas = new Canvas(b);


                            // The top-left pixel is the multiplier and the status colour the
                            // addition in a LightingColorFilter, and the bitmap is drawn onto
                            // itself through that filter. The category symbol, if any, is then
                            // drawn at the offsets from the dimens resources.
                            int color = b.getPixel(0, 0);
                            ColorFilter filter = new LightingColorFilter(color, colorCode);
                            Paint p = new Paint();
                            p.setColorFilter(filter);
                            canvas.drawBitmap(b, 0, 0, p);
                            if (icon != null) {
                                canvas.drawBitmap(icon, getContext().getResources().getDimension(R.dimen.icon_offset_x), getContext().getResources().getDimension(R.dimen.icon_offset_y), null);
                            }


                            BitmapDescriptor icn = BitmapDescriptorFactory.fromBitmap(b);

                            final LatLng latLng = new LatLng(colooc.getLatitude(), colooc.getLongitude());
                            Marker coloocMarker;

                            // Empty when no alert was triggered, so this snippet field never holds
                            // the text null.
                            String alarmTriggeredAt = "";
                            try {

                                if (colooc.getTrackerLatestAlertTriggeredAt() != null) {
                                    alarmTriggeredAt = colooc.getTrackerLatestAlertTriggeredAt();
                                }

                                // Snippet positions after splitting on the separator: 0 name, 1
                                // detected time, 2 address, 3 move, 4 location notification, 5
                                // tracker id, 6 user id, 7 user type, 8 and 10 category, 9 tracker
                                // status, 11 constant 0, 12-13 owner names, 14 status name, 15
                                // severity, 16 alarm time, 17 temperature, 18 battery, 19 IMEI, 20
                                // permission, 21-22 messages, 23 max and 24 min temperature, 25-26
                                // message titles, 27 status id, 28 alarms JSON, 29-30 battery
                                // message and severity, 31 tracker type. Null values become the
                                // text null.
                                markerOptions = new MarkerOptions()
                                        .position(latLng)
                                        .title(colooc.getColoocName())
                                        .snippet(colooc.getColoocName() + SNIPPET_SEPARATOR + colooc.getDetectedTime() + SNIPPET_SEPARATOR + colooc.getAddress() + SNIPPET_SEPARATOR + colooc.getMoveNotification() + SNIPPET_SEPARATOR + colooc.getLocationNotification() + SNIPPET_SEPARATOR + colooc.getColoocId() + SNIPPET_SEPARATOR + colooc.getUserId() + SNIPPET_SEPARATOR + colooc.getUserType() + SNIPPET_SEPARATOR + colooc.getColoocCategory() + SNIPPET_SEPARATOR + colooc.getTrackerStatus() + SNIPPET_SEPARATOR + colooc.getColoocCategory() + SNIPPET_SEPARATOR + "0" + SNIPPET_SEPARATOR + colooc.getOwnerFirstName() + SNIPPET_SEPARATOR + colooc.getOwnerLastName() + SNIPPET_SEPARATOR + colooc.getTrackerStatusName() + SNIPPET_SEPARATOR + colooc.getTrackerStatusSeverity() + SNIPPET_SEPARATOR + alarmTriggeredAt + SNIPPET_SEPARATOR + colooc.getTemperature() + SNIPPET_SEPARATOR + colooc.getBatteryLevel() + SNIPPET_SEPARATOR + colooc.getImei() + SNIPPET_SEPARATOR + colooc.getUserPermission() + SNIPPET_SEPARATOR + colooc.getActiveMsg() + SNIPPET_SEPARATOR + colooc.getInactiveMsg() + SNIPPET_SEPARATOR + colooc.getMaxTemperature() + SNIPPET_SEPARATOR + colooc.getMinTemperature() + SNIPPET_SEPARATOR + colooc.getActiveMsgTitle() + SNIPPET_SEPARATOR + colooc.getInactiveMsgTitle() + SNIPPET_SEPARATOR + colooc.getTrackerStatusId() + SNIPPET_SEPARATOR + gson.toJson(colooc.getAlarms()) + SNIPPET_SEPARATOR + colooc.getBatteryLevelMsg() + SNIPPET_SEPARATOR + colooc.getBatteryLevelSeverity() + SNIPPET_SEPARATOR + colooc.getTrackerType())
                                        .icon(icn);

                                coloocMarker = mGoogleMap.addMarker(markerOptions);
                                // The tag carries the tracker id, so a refreshed marker can be
                                // matched with selectedMarker.
                                coloocMarker.setTag(colooc.getColoocId());
                                allMakers.add(coloocMarker);


                                // A refresh clears the map, so the focused tracker's geofence is
                                // drawn again here, matched by name, in the colour of its current
                                // severity.
                                if (isMarkerSelected) {
                                    if (dataArray[0] != null && colooc.getColoocName().equals(dataArray[0])) {
                                        dataArray[15] = String.valueOf(colooc.getTrackerStatusSeverity());
                                        showActiveFence(coloocMarker);
                                    }
                                }


                                if (currentMarker != null) {
                                    if (currentMarker.equals(String.valueOf(colooc.getColoocId()))) {

                                    }
                                }

                            } catch (Exception e) {
                                Log.e("marker error", e.toString());
                            }


                            // Push geofence tracker
                            if (mPrefernceManager.hasPushColooc() && mPrefernceManager.getPushColoocId().equals(String.valueOf(colooc.getColoocId()))) {
                                // Reached for the tracker named by a push notification. The camera
                                // jumps to it only if no other tracker is focused.
                                if (!isMarkerSelected) {
                                    mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                                            latLng, 14));
                                }
                                // Clearing the stored flag and id makes the push focus happen once
                                // rather than on every refresh.
                                mPrefernceManager.setPushColooc(false);
                                mPrefernceManager.setPushColoocID("");
                            }


                        } catch (Exception e) {

                            Log.i("error-->", e.toString());
                        }
                    }
                }

            }

            Log.d(TAG, "Added markers");
            Log.d(TAG, "Added markers" + coloocList.size());


        }

    }

    /**
     * Handles the answer for request code 1. On denial, only an explanation dialog is shown and
     * the permission is not requested again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_FINE_LOCATION) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                Log.d(TAG, "fine location permission granted");
            } else {
                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("Please grant location access so this app can detect beacons");
                builder.setPositiveButton(android.R.string.ok, null);
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @TargetApi(23)
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }

                });
                builder.show();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Forwarded so the MapView releases its resources together with the fragment.
        mMapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the repeating fetch that onCreateView started.
        mHandler.removeCallbacks(mStatusChecker);
    }

    /**
     * Required by BeaconConsumer; nothing happens when the beacon service connects.
     */
    @Override
    public void onBeaconServiceConnect() {


    }


    /**
     * Runs when the location client connects. It ensures location permission and, when Play
     * services are available, takes the last known fix. If that fix is missing, worse than 500 m
     * or older than two minutes, it requests updates for at most one minute. The first usable fix
     * moves the camera unless a tracker is focused. Before the map is ready it does nothing, and
     * onMapReady runs it then.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

        if (mGoogleMap == null) {
            return;
        }

        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {


            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("App needs location access");
            builder.setMessage("Please grant location access so this app can detect beacons");
            builder.setPositiveButton(android.R.string.ok, null);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @TargetApi(23)
                @Override
                public void onDismiss(DialogInterface dialog) {

                    ActivityCompat.requestPermissions(activity, new
                            String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_FINE_LOCATION);
                }

            });
            builder.show();
        } else {
            mGoogleMap.setMyLocationEnabled(true);
            mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);
        }

        if (servicesAvailable()) {


            if (ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {


                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("App needs location access");
                builder.setMessage("Please grant location access so this app can detect beacons");
                builder.setPositiveButton(android.R.string.ok, null);
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @TargetApi(23)
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                        ActivityCompat.requestPermissions(activity, new
                                String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_FINE_LOCATION);
                    }

                });
                builder.show();
            } else {
                mGoogleMap.setMyLocationEnabled(true);
                mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);
                // Null unless the last fix is within 500 m accuracy; see bestLastKnownLocation.
                mBestReading = bestLastKnownLocation(MIN_LAST_READ_ACCURACY, FIVE_MIN);

                // Example: a fix with 600 m accuracy, or one taken three minutes ago, starts live
                // updates; a 40 m fix from one minute ago does not.
                if (mBestReading == null
                        || mBestReading.getAccuracy() > MIN_LAST_READ_ACCURACY
                        || mBestReading.getTime() < System.currentTimeMillis() - TWO_MIN) {

                    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, MapFragment.this);

                    // stop the location updates again after one minute
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the main thread one minute later, unless the client was
                            // disconnected, which ended the updates. onLocationChanged may already
                            // have removed the updates once accuracy dropped below 25 m.
                            if (mGoogleApiClient.isConnected()) {
                                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, MapFragment.this);
                            }
                        }
                    }, ONE_MIN);
                }


                mGoogleMap.getUiSettings().setZoomControlsEnabled(false);

                // Only the first usable fix moves the camera, and never while a tracker is
                // focused.
                if (mBestReading != null && !isMarkerSelected) {
                    if (isFirstTime) {
                        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                                new LatLng(mBestReading.getLatitude(), mBestReading.getLongitude()), 14));

                        isFirstTime = false;

                    }

                }


            }


        }


    }

    /**
     * BeaconConsumer callback that also serves the preference manager in onCreate; it needs
     * activity, which onCreate sets before first using it.
     */
    @Override
    public Context getApplicationContext() {
        return activity.getApplicationContext();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();

    }


    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    /**
     * Binding for BeaconConsumer goes through the host activity's context, in both directions.
     */
    @Override
    public void unbindService(ServiceConnection serviceConnection) {
        activity.unbindService(serviceConnection);
    }

    @Override
    public boolean bindService(Intent intent, ServiceConnection serviceConnection, int i) {
        return activity.bindService(intent, serviceConnection, i);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }


    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Left-pads a binary string with zeros to 16 characters; for example, 101 becomes
     * 0000000000000101. Input of 16 or more characters comes back unchanged, because the loop
     * limit is then zero or negative.
     */
    private String reminingByteAppender(String binaryString) {

        int limit = 16 - binaryString.length();
        String remining = "";

        for (int i = 1; i <= limit; i++) {
            remining += "0";
        }

        remining += binaryString;

        return remining;
    }


    /**
     * Builds a numeric id from beacon major and minor: the 16-bit padded major followed by the
     * first 8 bits of the 16-bit padded minor, read as one binary number. Example: major 1 and
     * minor 256 give 0000000000000001 plus 00000001, which is 257. Non-numeric input throws
     * NumberFormatException.
     */
    private String generateColoocId(String major, String minor) {

        int majorInt = Integer.parseInt(major);
        int minorInt = Integer.parseInt(minor);

        String majorBinaryString = Integer.toBinaryString(majorInt);
        String minorBinaryString = Integer.toBinaryString(minorInt);

        if (majorBinaryString.length() < 16) {
            majorBinaryString = reminingByteAppender(majorBinaryString);
        }

        if (minorBinaryString.length() < 16) {
            minorBinaryString = reminingByteAppender(minorBinaryString);
        }

        // First half of the padded minor, i.e. its high byte.
        String minorHalf = minorBinaryString.substring(0, minorBinaryString.length() / 2);


        Log.i("major --->", major);
        Log.i("minor --->", minorBinaryString);
        Log.i("id part1 --->", majorBinaryString);
        Log.i("id part2 1 --->", minorBinaryString);
        Log.i("id part2 --->", minorHalf);

        String idStringBinary = majorBinaryString + minorHalf;


        int id = Integer.parseInt(idStringBinary, 2);
        return "" + id;
    }

    /**
     * Returns, as decimal text, the last 8 bits of the padded minor, which is its low byte for
     * minors below 65536. For example, minor 258 is 0000000100000010, whose last 8 bits 00000010
     * give 2.
     */
    private String generateStatus(String minor) {


        int minorInt = Integer.parseInt(minor);
        String minorBinaryString = Integer.toBinaryString(minorInt);

        if (minorBinaryString.length() < 16) {
            minorBinaryString = reminingByteAppender(minorBinaryString);
        }

        String requiredBuffer = minorBinaryString.substring(8, 16);

        Log.i("status binary --->", requiredBuffer);

        return "" + Integer.parseInt(requiredBuffer, 2);

    }


    /**
     * Posts one detected beacon to the save endpoint as a one-element JSON array with position,
     * proximity, status and send time. If a put throws JSONException, the partly filled object is
     * still sent.
     */
    private void createColoocDeliverRequest(Beacon beacon) {

        RequestQueue mQueue = MyVolley.getRequestQueue();
        Log.i("NEW COLOOC --->", beacon.getColoocId());

        JSONArray jsonArray = new JSONArray();
        JSONObject sendJsonObject = new JSONObject();


        try {
            sendJsonObject.put("detectedTime", beacon.gettimestamp());
            sendJsonObject.put("latitude", beacon.getLat());
            sendJsonObject.put("longitude", beacon.getLang());
            sendJsonObject.put("proximity", beacon.getProximityString());
            sendJsonObject.put("regionState", "1234");
            sendJsonObject.put("sendingTime", DateTimeFormattter.convertDateToDesireFormat(new Date()));
            sendJsonObject.put("sendingUserId", mPrefernceManager.getUserId());
            sendJsonObject.put("status", beacon.getStatus());
            sendJsonObject.put("coloocId", beacon.getColoocId());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        jsonArray.put(sendJsonObject);
        Log.i("data ", jsonArray.toString());
        Log.i("data 2", "access token present: " + (mPrefernceManager.getColoocAccessToken() != null));

        // Same header set as the other requests here: the bearer token from preferences, the first
        // system locale's language, the OS release and an app-type value.
        ColoocJsonArrayRequest coloocSaveRequest = new ColoocJsonArrayRequest(Request.Method.POST, ConfigURL.COLOOC_SAVE, jsonArray, coloocDeliverRequestSuccessLisnter(), coloocDeliverRequestErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                // Reads the system configuration rather than the app's, so the language follows
                // the device setting.
                LocaleListCompat locales = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
                Locale currentLocale = locales.get(0);

                params.put("Authorization", "Bearer " + mPrefernceManager.getColoocAccessToken());
                params.put("Accept-Language", currentLocale.getLanguage());
                params.put("User-Agent", "Android :" + Build.VERSION.RELEASE);
                params.put("x-app-type", "cpod");
                return params;
            }
        };

        mQueue.add(coloocSaveRequest);

    }

    /**
     * An authentication failure starts a new login through loginController; other errors are only
     * logged.
     */
    private Response.ErrorListener coloocDeliverRequestErrorListener() {

        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Colooc send Errror--->", "Error");
                if (error != null) {
                    Log.d("Colooc send Errror--->", error.toString());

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
                    Log.d("response size", "" + response.toString());

                    try {
                        Log.i("Success send --->", response.toString());

                    } catch (Exception e) {
                        Log.e("J exception", e.toString());
                    }
                }
            }
        };
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Keeps the most accurate fix seen and stops updates once one is better than 25 m. Example:
     * fixes of 40 m, 60 m and 20 m keep the 40, ignore the 60, then take the 20, which removes the
     * updates.
     */
    @Override
    public void onLocationChanged(Location location) {

        if (mBestReading == null
                || location.getAccuracy() < mBestReading.getAccuracy()) {
            mBestReading = location;
            if (mBestReading.getAccuracy() < MIN_ACCURACY) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            }
        }
    }

    /**
     * Shows Play services' own error dialog with request code 0 when the services are not usable,
     * and returns false so no location is read.
     */
    private boolean servicesAvailable() {

        int resultCode =
                GooglePlayServicesUtil
                        .isGooglePlayServicesAvailable(activity);

        if (ConnectionResult.SUCCESS == resultCode) {

            return true;

        } else {
            GooglePlayServicesUtil.getErrorDialog(resultCode, activity, 0).show();
            return false;

        }

    }

    /**
     * Returns the client's last location only if its accuracy is at most minAccuracy and its time
     * is at least minTime; otherwise it returns null. With no last location, bestAccuracy stays
     * Float.MAX_VALUE, which exceeds any limit, so null comes back. Example: 30 m accuracy against
     * a limit of 500 passes.
     */
    private Location bestLastKnownLocation(float minAccuracy, long minTime) {


        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {


            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("App needs location access");
            builder.setMessage("Please grant location access so this app can detect beacons");
            builder.setPositiveButton(android.R.string.ok, null);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @TargetApi(23)
                @Override
                public void onDismiss(DialogInterface dialog) {

                    ActivityCompat.requestPermissions(activity, new
                            String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_FINE_LOCATION);
                }

            });
            builder.show();
        } else {

            mGoogleMap.setMyLocationEnabled(true);
            mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);

        }

        Location bestResult = null;
        float bestAccuracy = Float.MAX_VALUE;
        long bestTime = Long.MIN_VALUE;


        // Needs a connected client; it is called from onConnected.
        Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        if (mLastLocation != null) {
            float accuracy = mLastLocation.getAccuracy();
            long time = mLastLocation.getTime();


            if (accuracy < bestAccuracy) {
                bestResult = mLastLocation;
                bestAccuracy = accuracy;
                bestTime = time;
            }
        }
        if (bestAccuracy > minAccuracy || bestTime < minTime) {
            bestResult = null;
        }
        return bestResult;

    }


    /**
     * Fetches all trackers for the user. The timer, onCreate, events, visibility changes, the home
     * activity callbacks and successful status changes all call it, so several requests may be in
     * flight; each response replaces everything shown.
     */
    private void createLatesColoocInfoRequest() {
        RequestQueue mQueue = MyVolley.getRequestQueue();


        Log.d(TAG, "createLatesColoocInfoRequest");

        JSONObject postObject = new JSONObject();

        try {
            // The JSON body carries the user id even though the method is GET.
            postObject.put("id", mPrefernceManager.getUserId());
        } catch (Exception error) {

            error.printStackTrace();
        }


        JsonObjectRequest latestPostionRequest = new JsonObjectRequest(Request.Method.GET, ConfigURL.TRACKER_ROOT, postObject, latestInfoRequestSuccessListener(), latestInfoErrorListener()) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                LocaleListCompat locales = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
                Locale currentLocale = locales.get(0);

                params.put("Authorization", "Bearer " + mPrefernceManager.getColoocAccessToken());
                params.put("Accept-Language", currentLocale.getLanguage());
                params.put("User-Agent", "Android :" + Build.VERSION.RELEASE);
                params.put("x-app-type", "cpod");
                return params;
            }
        };

        mQueue.add(latestPostionRequest);
    }

    /**
     * Parses the response with Gson, clears the map and results, stores the new list and redraws
     * markers when the map is ready. If the popup is open, the marker whose tag matches
     * selectedMarker gets its popup reloaded, so the shown fields update.
     */
    private Response.Listener<JSONObject> latestInfoRequestSuccessListener() {

        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Log.i("ddd full map--->", response.toString());
                ColoocInfo coloocInfo = new Gson().fromJson(response.toString(), ColoocInfo.class);
                Log.d(TAG, "latestInfoRequestSuccessListener");

                Log.i("ddd status map-->", coloocInfo.getStatus());

                if (mGoogleMap != null) {
                    Log.d(TAG, "map Cleared");
                    // Clearing removes every marker, circle and polygon. Geofences come back
                    // through addColoocMarkers and the popup reload below.
                    mGoogleMap.clear();
                }

                // Emptied even when the response has no list, which leaves results empty.
                results.clear();

                if (coloocInfo != null && coloocInfo.getResultList() != null) {

                    results.addAll(coloocInfo.getResultList());


                    // The center button is shown only for a single tracker; one result shows it,
                    // and zero or two hide it.
                    if (results.size() == 1) {
                        ivCenterTracker.setVisibility(View.VISIBLE);
                    } else {
                        ivCenterTracker.setVisibility(View.GONE);
                    }


                    if (mapReady) {
                        addColoocMarkers(results);

                        if (isPopupOpen) {
                            for (Marker marker : allMakers) {

                                // Markers tagged with a vertex position are skipped; the rest are
                                // compared with selectedMarker's tag by tracker id.
                                if (!(marker.getTag() instanceof LatLng)) {
                                    if (String.valueOf(marker.getTag()).equals(String.valueOf(selectedMarker.getTag()))) {
                                        loadMarkerPopUpDialog(marker);
                                    }
                                }
                            }
                        }


                    }
                }


                coloocInfo.getStatus().equals("-7");


            }
        };
    }

    /**
     * On authentication failure a new login is requested; the timer keeps scheduling fetches as
     * before.
     */
    private Response.ErrorListener latestInfoErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("ddd -->", error.toString());

                if (error != null) {
                    if (error instanceof AuthFailureError) {
                        loginController.createLoginRequest();
                    }
                }

            }
        };
    }

    /**
     * Remembers the tapped marker and its position and opens the popup. Returning true stops the
     * map from centering on the marker and showing its info window.
     */
    @Override
    public boolean onMarkerClick(final Marker marker) {

        // A geofence vertex marker, tagged with its position, carries no tracker fields.
        if (marker.getTag() instanceof LatLng) {
            return true;
        }

        selectedMarker = marker;
        selecteMarkerLat = marker.getPosition().latitude;
        selectedMarkerLng = marker.getPosition().longitude;

        loadMarkerPopUpDialog(marker);

        marker.hideInfoWindow();

        return true;
    }

    /**
     * Fills and shows the detail popup from the marker snippet. The snippet must be split into
     * dataArray first, because showActiveFence finds the tracker by dataArray[5] and every
     * listener set here reads dataArray when clicked. The camera then fits the geofence bounds or
     * zooms to the marker.
     */
    private void loadMarkerPopUpDialog(final Marker marker) {

        dataArray = marker.getSnippet().split(SNIPPET_SEPARATOR);
        String userId = dataArray[6];
        String userType = dataArray[7];
        // Draws the fence now and returns bounds that hold the marker and the fence, or just the
        // marker.
        LatLngBounds latLngBound = showActiveFence(marker);
        currentMarker = dataArray[5];

        View placeInfoView = rootView.findViewById(R.id.popView);

        TextView tvSelectedColoocName = (TextView) placeInfoView.findViewById(R.id.tvSelectedColoocName);

        // Swiping up closes the popup and opens the share screen; swiping down only closes it.
        rlMarkerPopUp.setOnTouchListener(new SwipeGestureListener(activity) {

            @Override
            public void onSwipeTop() {

                slideDown(rlMarkerPopUp);
                share(marker);
            }

            @Override
            public void onSwipeRight() {

            }

            @Override
            public void onSwipeLeft() {

            }

            @Override
            public void onSwipeBottom() {

                slideDown(rlMarkerPopUp);
            }

        });


        TextView tvLastSeen = (TextView) placeInfoView.findViewById(R.id.tvLastSeen);
        TextView tvRequestUpdate = (TextView) placeInfoView.findViewById(R.id.tvRequestUpdate);
        ImageView icClose = (ImageView) placeInfoView.findViewById(R.id.icClose);
        ImageView icHandle = (ImageView) placeInfoView.findViewById(R.id.icHandle);
        ImageView icExpand = (ImageView) placeInfoView.findViewById(R.id.icExpand);
        TextView tvAddress = (TextView) placeInfoView.findViewById(R.id.tvAddress);
        statusTextView = (TextView) placeInfoView.findViewById(R.id.statusTextView);
        trackerImageView = (ImageView) placeInfoView.findViewById(R.id.trackerImageView);
        TextView statusValueTextView = (TextView) placeInfoView.findViewById(R.id.statusValueTextView);
        TextView statusLabel = (TextView) placeInfoView.findViewById(R.id.statusLabel);
        RelativeLayout trackerNameLayout = (RelativeLayout) placeInfoView.findViewById(R.id.trackerNameLayout);
        RelativeLayout rlRequestUpdate = (RelativeLayout) placeInfoView.findViewById(R.id.rlRequestUpdate);
        final TextView tvTriggerAt = (TextView) placeInfoView.findViewById(R.id.tvTriggerAt);
        rlTemp = (RelativeLayout) placeInfoView.findViewById(R.id.rlTemp);

        // The temperature row starts hidden for every marker.
        rlTemp.setVisibility(View.GONE);

        //For request btn for shared tracker
        if (userType.equals("SHARED") && dataArray[20].equals("R")) {
            // Shared trackers with permission R get a grey, disabled request-update row; all other
            // trackers get it enabled.
            tvRequestUpdate.setTextColor(ContextCompat.getColor(activity, R.color.text_grey));
            rlRequestUpdate.setEnabled(false);
        } else {
            tvRequestUpdate.setTextColor(ContextCompat.getColor(activity, R.color.text_black));
            rlRequestUpdate.setEnabled(true);
        }


        // Positions 17 and 18 hold the text null when the tracker has no temperature or battery
        // value, and then both placeholders show a dash. Example: temperature 21 and battery 80
        // fill {temp} with 21 and {battery} with 80.
        if (!(dataArray[17].equals("null")) && !(dataArray[18].equals("null"))) {

            statusValueTextView.setText(getString(R.string.battery_45_temperature_37).replace("{battery}", String.valueOf(dataArray[18])).replace("{temp}", dataArray[17]));
        } else {
            statusValueTextView.setText(getString(R.string.battery_45_temperature_37).replace("{battery}", "-").replace("{temp}", "-"));
        }


        icClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slideDown(rlMarkerPopUp);

            }
        });

        // Expand, a handle tap and a swipe up all do the same thing: close the popup and open the
        // share screen for this marker.
        icExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slideDown(rlMarkerPopUp);
                share(marker);
            }
        });

        icHandle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                slideDown(rlMarkerPopUp);
                share(marker);
            }
        });


        rlTemp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the tracker id and the min and max temperatures from positions 24 and 23.
                Intent intent = new Intent(activity, TemperatureActivity.class);
                intent.putExtra("coloocId", dataArray[5]);
                intent.putExtra("minTemperature", dataArray[24]);
                intent.putExtra("maxTemperature", dataArray[23]);
                intent.putExtra("caller", ColoocConstants.TEMP_CALLER_MAP);
                startActivity(intent);

            }
        });

        rlRequestUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reply goes to updateTrackerSuccessListener, which updates the status text
                // and severity colours in place.
                ApiManager.getInstance(activity).requestTrackerUpdate(dataArray[5], updateTrackerSuccessListener(), updateTrackerErrorListener(), activity);
            }
        });


        Button alarmButton = (Button) placeInfoView.findViewById(R.id.alarmGeofence);

        alarmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Asks for confirmation before the alarm is dismissed.
                showAlramDismiss();
            }
        });


        tvSelectedColoocName.setText(dataArray[0]);

        // Last seen is hidden when the detected time is missing, empty or the text null.
        if (dataArray[1] == null || dataArray[1].isEmpty() || dataArray[1].equals("null")) {
            tvLastSeen.setVisibility(View.GONE);
        } else {
            tvLastSeen.setVisibility(View.VISIBLE);
            tvLastSeen.setText(activity.getString(R.string.last_seen).replace("{time}", DateTimeFormattter.dateToRequiredFormat(dataArray[1])));
        }


        // An empty address means there is no position yet, so a waiting text is shown.
        if (dataArray[2] == null || dataArray[2].isEmpty()) {
            tvAddress.setText(getString(R.string.waiting_for_position));
        } else {
            tvAddress.setText(dataArray[2]);
        }


        // Falls back to category 7 when position 10 is not a number; the image index then uses the
        // same offsets as in addColoocMarkers.
        int trackerCategoty = 7;

        try {
            trackerCategoty = Integer.parseInt(dataArray[10]);
        } catch (NumberFormatException er) {

        }


        // Position 31 is the tracker type, the last field of the snippet.
        if (dataArray[31].equals("spara")) {
            categoryArray = getResources().obtainTypedArray(R.array.category_id);
        } else {
            categoryArray = getResources().obtainTypedArray(R.array.category_id_cpod);
        }

        String[] categoryArrayName = getResources().getStringArray(R.array.category_list);

        if (dataArray[31] != null) {

            // An index outside the array gives resource 0, which shows no image.
            if (dataArray[31].equals("spara")) {
                trackerImageView.setImageResource(trackerCategoty - 1 >= 0 && trackerCategoty - 1 < categoryArray.length() ? categoryArray.getResourceId(trackerCategoty - 1, 0) : 0);
            } else {
                trackerImageView.setImageResource(trackerCategoty - 12 >= 0 && trackerCategoty - 12 < categoryArray.length() ? categoryArray.getResourceId(trackerCategoty - 12, 0) : 0);
            }

        }


        try {


            // The alarm button is active only when severity is alarm and the user is not a
            // read-only shared user.
            if (dataArray[15].equals("alarm")) {


                if (userType.equals("SHARED") && dataArray[20].equals("R")) {
                    alarmButton.setEnabled(false);
                    alarmButton.setBackgroundResource(R.drawable.button_grey_active);
                    alarmButton.setTextColor(ContextCompat.getColor(activity, R.color.text_grey));
                    tvTriggerAt.setVisibility(View.GONE);
                } else {
                    alarmButton.setEnabled(true);
                    alarmButton.setBackgroundResource(R.drawable.button_red);
                    alarmButton.setTextColor(ContextCompat.getColor(activity, R.color.error_red));


                    if (!(dataArray[16] == null) && !dataArray[16].isEmpty()) {
                        tvTriggerAt.setVisibility(View.VISIBLE);
                        tvTriggerAt.setText(getString(R.string.trigger_at).replace("{time}", DateTimeFormattter.dateToRequiredFormat2(dataArray[16])));
                    } else {
                        tvTriggerAt.setVisibility(View.GONE);
                    }
                }

            } else {
                alarmButton.setEnabled(false);
                alarmButton.setBackgroundResource(R.drawable.button_grey_active);
                alarmButton.setTextColor(ContextCompat.getColor(activity, R.color.text_grey));
                tvTriggerAt.setVisibility(View.GONE);
            }

            // Status name and severity come from positions 14 and 15. Severity is kept in a field
            // so updateTrackerSuccessListener can change it later.
            statusTextView.setText(dataArray[14]);

            severity = dataArray[15];

            cahangeTrackerStatus();

        } catch (Exception e) {
            // A failure in this block leaves the popup fields that were already set, and the popup
            // still opens below.
            Log.i("ee-->", e.toString());
        }


        // coloocID is the tracker that createLocationAndMoveRequest sends, with its move and
        // location notification settings from positions 3 and 4, which share also passes on.
        coloocID = dataArray[5];
        moveActivated = Boolean.parseBoolean(dataArray[3]);
        locationActivated = Boolean.parseBoolean(dataArray[4]);


        // Animates only when the popup is hidden, so reloading an open popup just refreshes its
        // fields.
        slideUp(rlMarkerPopUp);


        if (!isZoomAnimate) {
            // The bounds are padded by the map_margin dimension, so neither the marker nor the
            // fence sits at the edge.
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBound, (int) activity.getResources().getDimension(R.dimen.map_margin)));
        } else {
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 14));
        }


    }

    /**
     * Confirmation dialog for dismissing an alarm. On yes it sends the dismiss request, redraws
     * markers from cached data and closes the popup; the server reply then triggers a fresh fetch.
     */
    private void showAlramDismiss() {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.alarm_title);
        builder.setMessage(getString(R.string.alarm_dismiss_warning));
        builder.setPositiveButton("Ja", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Uses dataArray[5] at the time of the click, i.e. the tracker whose popup was
                // loaded last.
                updateStatusColoocRequest(dataArray[5]);
                refreshMap();
                slideDown(rlMarkerPopUp);
            }
        });
        builder.setNegativeButton("Nej", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final AlertDialog alert = builder.show();


    }

    /**
     * Redraws markers from results without a network call; until the map is ready, it only clears.
     */
    private void refreshMap() {

        if (mGoogleMap != null) {
            mGoogleMap.clear();
        }


        if (mapReady) {

            addColoocMarkers(results);

        }


    }

    /**
     * Finds the tracker whose id is in dataArray[5], draws its geofence coloured by the severity
     * in dataArray[15], and returns camera bounds. Type S draws a circle around the first
     * coordinate. Type P draws a polygon through the coordinates sorted by order number, with a
     * small marker on each vertex. Without a matching tracker or fence, the bounds hold only the
     * marker position.
     */
    private LatLngBounds showActiveFence(Marker marker) {
        ResultList resultList = null;

        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (ResultList colooc : results) {

            // Compared as numbers, so dataArray[5] must be numeric; if several trackers match, the
            // last one wins.
            if (colooc.getColoocId() == Integer.parseInt(dataArray[5])) {
                resultList = colooc;

            }
        }


        builder.include(marker.getPosition());

        // A single point gives zero-size bounds, which serve when no fence is found.
        LatLngBounds bounds = builder.build();

        if (resultList != null) {

            if (resultList.getGeoFence() != null) {

                if (resultList.getGeoFence().getGeofenceType().equals("S")) {

                    // circular geofence
                    if (circle != null) {
                        // Only one circle exists at a time; the previous one is removed first.
                        circle.remove();

                    }


                    // Having a fence makes the popup fit the camera to the bounds.
                    isZoomAnimate = false;

                    // Fill and stroke follow severity: disabled, then update or pending, then
                    // alarm, and otherwise the inside colours.
                    if (dataArray[15].equals("disabled")) {
                        circle = mGoogleMap.addCircle(new CircleOptions()
                                .center(new LatLng(resultList.getGeoFence().getCoordinates().get(0).getLatitude(), resultList.getGeoFence().getCoordinates().get(0).getLongitude()))
                                .fillColor(ContextCompat.getColor(getContext(), R.color.map_geo_circle_alaram_off_fill)).strokeColor(ContextCompat.getColor(getContext(), R.color.tracker_status_alaram_off))
                                .strokeWidth(2)
                                .radius(resultList.getGeoFence().getCoordinates().get(0).getRadius()));


                    } else if (dataArray[15].equals("update") || dataArray[15].equals("pending")) {
                        circle = mGoogleMap.addCircle(new CircleOptions()
                                .center(new LatLng(resultList.getGeoFence().getCoordinates().get(0).getLatitude(), resultList.getGeoFence().getCoordinates().get(0).getLongitude()))
                                .fillColor(ContextCompat.getColor(getContext(), R.color.tracker_status_pending_update)).strokeColor(ContextCompat.getColor(getContext(), R.color.tracker_status_ok))
                                .strokeWidth(2)
                                .radius(resultList.getGeoFence().getCoordinates().get(0).getRadius()));

                    } else {

                        if (dataArray[15].equals("alarm")) {
                            circle = mGoogleMap.addCircle(new CircleOptions()
                                    .center(new LatLng(resultList.getGeoFence().getCoordinates().get(0).getLatitude(), resultList.getGeoFence().getCoordinates().get(0).getLongitude()))
                                    .fillColor(ContextCompat.getColor(getContext(), R.color.map_geo_circle_out_fill)).strokeColor(ContextCompat.getColor(getContext(), R.color.tracker_status_alaram))
                                    .strokeWidth(2)
                                    .radius(resultList.getGeoFence().getCoordinates().get(0).getRadius()));


                        } else {

                            circle = mGoogleMap.addCircle(new CircleOptions()
                                    .center(new LatLng(resultList.getGeoFence().getCoordinates().get(0).getLatitude(), resultList.getGeoFence().getCoordinates().get(0).getLongitude()))
                                    .fillColor(ContextCompat.getColor(getContext(), R.color.map_geo_circle_in_fill)).strokeColor(ContextCompat.getColor(getContext(), R.color.tracker_status_ok))
                                    .strokeWidth(2)
                                    .radius(resultList.getGeoFence().getCoordinates().get(0).getRadius()));


                        }

                    }


                    // The corners of the square around the circle lie radius × √2 from the center,
                    // at 225 and 45 degrees. Example: radius 100 m gives 141.4 m, i.e. 100 m south
                    // and west for the southwest corner and 100 m north and east for the northeast
                    // one, so the bounds enclose the whole circle.
                    double distance1InMeters = resultList.getGeoFence().getCoordinates().get(0).getRadius() * Math.sqrt(2);
                    LatLng southWest = SphericalUtil.computeOffset(circle.getCenter(), distance1InMeters, 225);
                    LatLng northEast = SphericalUtil.computeOffset(circle.getCenter(), distance1InMeters, 45);

                    builder.include(marker.getPosition());
                    builder.include(southWest);
                    builder.include(northEast);

                    bounds = builder.build();


                } else if (resultList.getGeoFence().getGeofenceType().equals("P")) {
                    // polygon geofence

                    removePolygon();

                    // removePolygon above took off the previous polygon and its vertex markers. A
                    // fence exists, so the camera will fit the bounds.
                    isZoomAnimate = false;


                    ArrayList<GeofenceCoordinate> coordinates = resultList.getGeoFence().getCoordinates();
                    arrayPoints = new ArrayList<>();
                    arrayMakers = new ArrayList<>();
                    // Vertices go in ascending order number because the polygon joins them in list
                    // order. Equal numbers keep their list order, since Collections.sort is
                    // stable.
                    Collections.sort(coordinates, new Comparator<GeofenceCoordinate>() {
                        @Override
                        public int compare(GeofenceCoordinate s1, GeofenceCoordinate s2) {
                            int code = 0;

                            if (s1.getOrderNumber() == s2.getOrderNumber()) {
                                code = 0;
                            } else if (s1.getOrderNumber() < s2.getOrderNumber()) {
                                code = -1;
                            } else {
                                code = 1;
                            }
                            return code;
                        }
                    });


                    if (coordinates != null) {

                        for (GeofenceCoordinate coordinate : coordinates) {


                            LatLng position = new LatLng(coordinate.getLatitude(), coordinate.getLongitude());


                            Marker pointMarker = mGoogleMap.addMarker(new MarkerOptions()
                                    .position(position)
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.profile_unfilled))
                                    .draggable(false));

                            // Tags the vertex marker with its position; the popup reload after
                            // a fetch skips markers tagged with a LatLng.
                            pointMarker.setTag(position);


                            arrayMakers.add(pointMarker);
                            arrayPoints.add(position);
                        }


                        if (dataArray[15].equals("disabled")) {

                            drawPolygon(arrayPoints, R.color.map_geo_circle_alaram_off_fill, R.color.tracker_status_alaram_off);

                        } else if (dataArray[15].equals("update") || dataArray[15].equals("pending")) {

                            drawPolygon(arrayPoints, R.color.tracker_status_pending_update, R.color.tracker_status_ok);

                        } else {

                            if (dataArray[15].equals("alarm")) {

                                drawPolygon(arrayPoints, R.color.map_geo_circle_out_fill, R.color.tracker_status_alaram);

                            } else {

                                drawPolygon(arrayPoints, R.color.map_geo_circle_in_fill, R.color.tracker_status_ok);

                            }
                        }

                        // The bounds come from the vertex average, the outline point nearest to
                        // it, and the distance between the two, offset to 225 and 45 degrees
                        // around the average.
                        LatLng centriod = gteCentroid(arrayPoints);
                        LatLng nearestPoint = findNearestPoint(centriod, arrayPoints);

                        double result = calculationByDistance(centriod, nearestPoint);

                        LatLng southWest = SphericalUtil.computeOffset(centriod, result, 225);
                        LatLng northEast = SphericalUtil.computeOffset(centriod, result, 45);

                        builder.include(marker.getPosition());
                        builder.include(southWest);
                        builder.include(northEast);

                        bounds = builder.build();


                    } else {
                        builder.include(marker.getPosition());
                        bounds = builder.build();
                    }

                } else {

                    builder.include(marker.getPosition());
                    bounds = builder.build();

                }


            }


        }

        return bounds;

    }

    /**
     * Does nothing unless a polygon was drawn; otherwise it removes the polygon, its vertex
     * markers and the stored vertex lists.
     */
    private void removePolygon() {

        if (polygon != null) {
            polygon.remove();

            for (Marker marker : arrayMakers) {
                marker.remove();
            }


            arrayPoints.clear();
            arrayMakers.clear();
        }

    }

    /**
     * Returns the point on the closed outline nearest to p. Each edge joins point i to point i+1,
     * and the last joins back to the first. PolyUtil.distanceToLine picks the closest edge, and
     * the helper below projects p onto it. Example: three points give edges 0-1, 1-2 and 2-0.
     * Empty or null input returns p.
     */
    private LatLng findNearestPoint(LatLng p, List<LatLng> points) {
        if (p == null || points == null) {
            return p;
        }
        double pointAccum = -1;
        LatLng pointWinner = p;
        for (int i = 0; i < points.size(); i++) {
            LatLng a = points.get(i);
            LatLng b = points.get((i + 1) >= points.size() ? 0 : i + 1);
            double pointDis = PolyUtil.distanceToLine(p, a, b);
            if (pointAccum == -1 || pointDis < pointAccum) {
                pointAccum = pointDis;
                pointWinner = findNearestPoint(p, a, b);
            }
        }
        return pointWinner;
    }


    /**
     * Projects p onto the segment and clamps the result to its ends. u is the projection fraction
     * on flat latitude/longitude values: u ≤ 0 gives start and u ≥ 1 gives end. Example: start
     * (0,0), end (0,2) and p (1,1) give u = 0.5 and the point (0,1).
     */
    private LatLng findNearestPoint(LatLng p, LatLng start, LatLng end) {
        // Equal ends would make the denominator zero, so start is returned.
        if (start.equals(end)) {
            return start;
        }

        final double s0lat = Math.toRadians(p.latitude);
        final double s0lng = Math.toRadians(p.longitude);
        final double s1lat = Math.toRadians(start.latitude);
        final double s1lng = Math.toRadians(start.longitude);
        final double s2lat = Math.toRadians(end.latitude);
        final double s2lng = Math.toRadians(end.longitude);

        double s2s1lat = s2lat - s1lat;
        double s2s1lng = s2lng - s1lng;
        double u = ((s0lat - s1lat) * s2s1lat + (s0lng - s1lng) * s2s1lng)
                / (s2s1lat * s2s1lat + s2s1lng * s2s1lng);
        if (u <= 0) {
            return start;
        }
        if (u >= 1) {
            return end;
        }
        return new LatLng(start.latitude + (u * (end.latitude - start.latitude)),
                start.longitude + (u * (end.longitude - start.longitude)));
    }


    /**
     * Haversine distance with radius 6371, so valueResult is in kilometres. The returned value is
     * that distance in metres, as computeOffset takes it. Example: points 0.01 degrees of latitude
     * apart give about 1112. The DecimalFormat values are only logged.
     */
    public double calculationByDistance(LatLng StartP, LatLng EndP) {
        int Radius = 6371;// radius of earth in Km
        double lat1 = StartP.latitude;
        double lat2 = EndP.latitude;
        double lon1 = StartP.longitude;
        double lon2 = EndP.longitude;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double c = 2 * Math.asin(Math.sqrt(a));
        double valueResult = Radius * c;
        double km = valueResult / 1;
        DecimalFormat newFormat = new DecimalFormat("####");
        int kmInDec = Integer.valueOf(newFormat.format(km));
        double meter = valueResult * 1000;
        int meterInDec = Integer.valueOf(newFormat.format(meter));
        Log.i("Radius Value", "" + valueResult + "   KM  " + kmInDec
                + " Meter   " + meterInDec);

        return meter;

    }

    /**
     * Averages the vertex latitudes and longitudes. Example: (0,0), (0,2) and (2,0) give (0.667,
     * 0.667). An empty list divides by zero and yields NaN.
     */
    public LatLng gteCentroid(List<LatLng> polygon) {
        double[] centroid = {0.0, 0.0};

        for (int i = 0; i < polygon.size(); i++) {
            centroid[0] += polygon.get(i).latitude;
            centroid[1] += polygon.get(i).longitude;
        }

        int totalPoints = polygon.size();
        centroid[0] = centroid[0] / totalPoints;
        centroid[1] = centroid[1] / totalPoints;

        return new LatLng(centroid[0], centroid[1]);
    }

    /**
     * Opens ShareColoocActivity with every snippet field of the current popup, plus the marker
     * position and the notification flags. The start is delayed 350 ms so the slide-down animation
     * runs first.
     */
    private void share(final Marker marker) {
        final Intent trackerIntent = new Intent(activity, ShareColoocActivity.class);
        trackerIntent.putExtra("name", dataArray[0]);
        trackerIntent.putExtra("seen", dataArray[1]);
        trackerIntent.putExtra("address", dataArray[2]);
        // locationActivated and moveActivated hold snippet positions 4 and 3 of the loaded popup.
        trackerIntent.putExtra("location", locationActivated);
        trackerIntent.putExtra("move", moveActivated);
        trackerIntent.putExtra("coloocId", dataArray[5]);
        trackerIntent.putExtra("userID", dataArray[6]);
        trackerIntent.putExtra("userType", dataArray[7]);
        trackerIntent.putExtra("coloocColor", "" + dataArray[8]);
        trackerIntent.putExtra("trackerStatus", "" + dataArray[9]);
        trackerIntent.putExtra("coloocCategory", "" + dataArray[10]);
        trackerIntent.putExtra("latitude", marker.getPosition().latitude);
        trackerIntent.putExtra("longitude", marker.getPosition().longitude);
        trackerIntent.putExtra("alertProfile", "" + dataArray[11]);
        trackerIntent.putExtra("fName", "" + dataArray[12]);
        trackerIntent.putExtra("lName", "" + dataArray[13]);
        trackerIntent.putExtra("statuName", "" + dataArray[14]);
        trackerIntent.putExtra("severity", "" + dataArray[15]);
        trackerIntent.putExtra("screenCaller", "1");
        trackerIntent.putExtra("alarmTriggeredAt", dataArray[16]);
        trackerIntent.putExtra("temperature", "" + dataArray[17]);
        trackerIntent.putExtra("batteryLevel", dataArray[18]);
        trackerIntent.putExtra("imei", dataArray[19]);
        trackerIntent.putExtra("permission", dataArray[20]);
        trackerIntent.putExtra("activeMessage", dataArray[21]);
        trackerIntent.putExtra("passiveMessage", dataArray[22]);
        trackerIntent.putExtra("maxTemperature", dataArray[23]);
        trackerIntent.putExtra("minTemperature", dataArray[24]);
        trackerIntent.putExtra("activeMessageTitle", dataArray[25]);
        trackerIntent.putExtra("passiveMessageTitle", dataArray[26]);
        trackerIntent.putExtra("severityId", dataArray[27]);
        trackerIntent.putExtra("alarms", dataArray[28]);
        trackerIntent.putExtra("batteryLevelMsg", dataArray[29]);
        trackerIntent.putExtra("batteryLevelSeverity", dataArray[30]);
        trackerIntent.putExtra("trackerType", dataArray[31]);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(trackerIntent);
            }
        }, 350);
    }

    /**
     * Sends the notification settings for coloocID as a JSON string body; a reply of exactly 0
     * starts a refresh.
     */
    private void createLocationAndMoveRequest() {

        RequestQueue mQueue = MyVolley.getRequestQueue();


        JSONObject sendJsonObject = new JSONObject();

        try {
            sendJsonObject.put("userId", mPrefernceManager.getUserId());
            sendJsonObject.put("coloocId", coloocID);
            sendJsonObject.put("locationNotification", locationActivated);
            sendJsonObject.put("moveNotification", moveActivated);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        final String mRequestBody = sendJsonObject.toString();


        StringRequest validateRequest = new StringRequest(Request.Method.POST, ConfigURL.LOCATION_AND_MOVE_NOTIFY, locationMoveUpdateSuccessListener(), locationMoveUpdateErrorListener()) {
            // Supplies the prepared JSON text as UTF-8 bytes for the POST body.
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", mRequestBody, "utf-8");
                    return null;
                }
            }


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                LocaleListCompat locales = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
                Locale currentLocale = locales.get(0);

                params.put("Authorization", "Bearer " + mPrefernceManager.getColoocAccessToken());
                params.put("Accept-Language", currentLocale.getLanguage());
                params.put("User-Agent", "Android :" + Build.VERSION.RELEASE);
                params.put("x-app-type", "cpod");
                return params;
            }

            // Decodes the body with the charset named in the response headers; if that charset is
            // not supported, an empty string is delivered as success.
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String responseString = "";
                if (response != null) {
                    try {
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

        mQueue.add(validateRequest);

    }

    private Response.ErrorListener locationMoveUpdateErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };

    }

    private Response.Listener<String> locationMoveUpdateSuccessListener() {

        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("Update colooc success", response);

                // Compares the whole body text with 0, unlike the JSON status checks elsewhere.
                if (response.toString().equals("0")) {
                    createLatesColoocInfoRequest();
                }
            }
        };

    }

    /**
     * Red background and white text; the other overload takes colour resource ids.
     */
    private void createSnackBar(String msg) {

        Snackbar snackbar = Snackbar
                .make(snackRoot, msg, Snackbar.LENGTH_SHORT);

        ViewGroup group = (ViewGroup) snackbar.getView();
        TextView tv = (TextView) group.findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);
        group.setBackgroundColor(getResources().getColor(R.color.red));

        snackbar.show();
    }

    private void createSnackBar(int color, String msg, int textColor) {

        Snackbar snackbar = Snackbar
                .make(snackRoot, msg, Snackbar.LENGTH_SHORT);

        ViewGroup group = (ViewGroup) snackbar.getView();
        TextView tv = (TextView) group.findViewById(R.id.snackbar_text);
        tv.setTextColor(ContextCompat.getColor(activity, textColor));
        group.setBackgroundColor(ContextCompat.getColor(activity, color));

        snackbar.show();
    }

    /**
     * Runs the first fetch at once and schedules the rest on mHandler.
     */
    void startRepeatingTask() {
        mStatusChecker.run();
    }


    /**
     * Each run posts itself again after mInterval ms, and the finally block keeps the cycle going
     * even if building the request throws, until onDestroyView removes it. Example: with the 30000
     * default, fetches run at 0 s, 30 s, 60 s and so on.
     */
    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            try {

                Log.d("MapFragment", "repeatingTask");

                createLatesColoocInfoRequest();
            } finally {
                mHandler.postDelayed(mStatusChecker, mInterval);
            }
        }
    };


    /**
     * When the fragment becomes visible after onCreate, trackers are fetched at once instead of
     * waiting for the timer.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);


        // Before onCreate there are no preferences to build the request from; onCreate fetches.
        if (isVisibleToUser && mPrefernceManager != null) {
            Log.i("ScreenCall", "Map");

            createLatesColoocInfoRequest();
        }

    }

    /**
     * Square bounds around a circle, using the same corner calculation as the circle fence in
     * showActiveFence.
     */
    public LatLngBounds toBounds(LatLng center, double mRadius) {
        double distanceFromCenterToCorner = mRadius * Math.sqrt(2.0);
        LatLng southwestCorner =
                SphericalUtil.computeOffset(center, distanceFromCenterToCorner, 225.0);
        LatLng northeastCorner =
                SphericalUtil.computeOffset(center, distanceFromCenterToCorner, 45.0);
        return new LatLngBounds(southwestCorner, northeastCorner);
    }


    /**
     * Sticky events arrive even if they were posted before registration. The handled event is
     * removed so it is not delivered again, and a follow-up sticky event with code SECURITY_REFRESH_LIST is
     * posted.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {

        if (event.getRequestCode() == MessageEvent.SECURITY_REFRESH) {
            createLatesColoocInfoRequest();
            EventBus.getDefault().postSticky(new MessageEvent(MessageEvent.SECURITY_REFRESH_LIST, "UPDATE_GEOFENCE"));
            EventBus.getDefault().removeStickyEvent(event);
        }

    }


    /**
     * Gesture callbacks that log and consume touches; only a fling can close the popup.
     */
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            Log.d("TAG", "onDown: ");
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Log.i("TAG", "onSingleTapConfirmed: ");
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            Log.i("TAG", "onLongPress: ");

        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Log.i("TAG", "onDoubleTap: ");
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            Log.i("TAG", "onScroll: ");
            return true;
        }

        /**
         * diffY is start minus end, so a positive value means an upward fling; between 30 and 1000
         * pixels it closes the popup. Example: a fling from y 800 to y 500 gives 300 and closes
         * it.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Log.d("TAG", "onFling: ");

            float diffX = e1.getX() - e2.getX();
            float diffY = e1.getY() - e2.getY();
            if (Math.abs(diffY) >= 30 && Math.abs(diffY) <= 1000 && diffY > 0) {
                slideDown(rlMarkerPopUp);
            }

            return true;
        }
    }

    /**
     * Shows the popup only when it is gone. It slides in from its own height over 600 ms, the map
     * gets bottom padding of a third of the screen so the marker stays visible above the popup,
     * and both selection flags are set. Example: a 1920-pixel-tall screen gives 640 pixels of
     * padding.
     */
    public void slideUp(final View view) {

        if (rlMarkerPopUp.getVisibility() == View.GONE) {
            view.setVisibility(View.VISIBLE);
            view.setAlpha(0f);
            TranslateAnimation animate = new TranslateAnimation(
                    0,                 // fromXDelta
                    0,
                    view.getHeight(),  // fromYDelta
                    0);                // toYDelta
            animate.setDuration(600);
            animate.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });


            mGoogleMap.setPadding(0, 0, 0, screenHeight / 3);
            view.startAnimation(animate);
            view.setAlpha(1f);
            isMarkerSelected = true;
            isPopupOpen = true;

        }

    }

    /**
     * Slides a visible popup down over 600 ms, hides it and removes the map padding after 500 ms,
     * and removes the geofence circle and polygon. The selection flags are cleared even when the
     * popup was already hidden.
     */
    public void slideDown(final View view) {

        if (rlMarkerPopUp.getVisibility() == View.VISIBLE) {
            TranslateAnimation animate = new TranslateAnimation(
                    0,                 // fromXDelta
                    0,
                    0,                 // fromYDelta
                    view.getHeight()); // toYDelta
            animate.setDuration(600);

            view.startAnimation(animate);

            // new Handler() uses the calling thread's looper; callers here run on the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.GONE);
                    mGoogleMap.setPadding(0, 0, 0, 0);
                }
            }, 500);

            if (circle != null) {
                circle.remove();

            }
            removePolygon();
        }

        isMarkerSelected = false;
        isPopupOpen = false;

    }


    private Response.ErrorListener updateTrackerErrorListener() {

        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("teee-->", error.toString());
            }
        };
    }

    /**
     * Handles the request-update reply. On status 0 it updates the open popup's status text (a
     * dash for null) and severity colours. The confirming snackbar is skipped while isFirstTime is
     * true, a flag also cleared by the first camera move in onConnected.
     */
    private Response.Listener<String> updateTrackerSuccessListener() {


        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.i("trrr-->", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    // getJSONObject throws when object is missing, and the catch then skips every
                    // update.
                    JSONObject object = jsonObject.getJSONObject("object");

                    if (status.equals("0")) {


                        if (object.has("trackerStatusName")) {

                            String trackerStatusName = object.getString("trackerStatusName");
                            statuName = trackerStatusName;

                            if (trackerStatusName == null || trackerStatusName.equals("null")) {
                                statusTextView.setText("-");
                            } else {
                                statusTextView.setText(trackerStatusName);
                            }

                        }


                        if (object.has("trackerStatusSeverity")) {
                            severity = object.getString("trackerStatusSeverity");
                            cahangeTrackerStatus();
                        }

                        if (!isFirstTime) {
                            createSnackBar(R.color.tracker_snackbar_color, getString(R.string.request_updates_msg), R.color.text_white);
                        }

                        isFirstTime = false;


                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * An unknown severity leaves the previous text colour and background unchanged.
     */
    private void cahangeTrackerStatus() {

        if (severity.equals("disabled")) {
            statusTextView.setTextColor(ContextCompat.getColor(activity, R.color.tracker_status_alaram_off));
            trackerImageView.setBackground(ContextCompat.getDrawable(activity, R.drawable.round_serverity_alarm_off));
        } else if (severity.equals("update") || severity.equals("pending")) {
            statusTextView.setTextColor(ContextCompat.getColor(activity, R.color.tracker_status_pending_update));
            trackerImageView.setBackground(ContextCompat.getDrawable(activity, R.drawable.round_severity_update));
        } else if (severity.equals("alarm")) {
            statusTextView.setTextColor(ContextCompat.getColor(activity, R.color.tracker_status_alaram));
            trackerImageView.setBackground(ContextCompat.getDrawable(activity, R.drawable.round_severity_alarm));
        } else if (severity.equals("ok")) {
            statusTextView.setTextColor(ContextCompat.getColor(activity, R.color.tracker_status_ok));
            trackerImageView.setBackground(ContextCompat.getDrawable(activity, R.drawable.round_severity_ok));

        }

    }

    /**
     * update colooc server request
     */

    private void updateStatusColoocRequest(String trackerId) {

        // Sends a PUT with the tracker id and dismissAlarm true, with the JSON body supplied
        // through getBody; a status 0 reply refreshes the map.
        RequestQueue mQueue = MyVolley.getRequestQueue();
        JSONObject jsonBody = new JSONObject();
        final String mRequestBody;
        String URL = ConfigURL.UPDATE_COLOOC_STATUS;

        try {

            jsonBody.put("coloocId", trackerId);
            jsonBody.put("dismissAlarm", true);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        mRequestBody = jsonBody.toString();


        StringRequest validateRequest = new StringRequest(Request.Method.PUT, URL, configRequestSuccessListener(), configRequestErrorListener()) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", mRequestBody, "utf-8");
                    return null;
                }
            }


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                LocaleListCompat locales = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
                Locale currentLocale = locales.get(0);

                params.put("Authorization", "Bearer " + mPrefernceManager.getColoocAccessToken());
                params.put("Accept-Language", currentLocale.getLanguage());
                params.put("User-Agent", "Android :" + Build.VERSION.RELEASE);
                params.put("x-app-type", "cpod");
                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String responseString = "";
                if (response != null) {
                    try {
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

        mQueue.add(validateRequest);


    }

    private Response.Listener<String> configRequestSuccessListener() {

        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.i("config success -->", response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");


                    // Only status 0 refreshes; other statuses and parse errors are only logged.
                    if (status.equals("0")) {

                        createLatesColoocInfoRequest();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
    }

    private Response.ErrorListener configRequestErrorListener() {

        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("config error -->", error.toString());
            }
        };

    }

    /**
     * Refreshes when a sticky event with code REFRESH_WITH_NEW_DATA reports new data, then removes that event;
     * events with other codes stay sticky.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSilentEvent(SilentEvent event) {


        if (event.getRequestCode() == SilentEvent.REFRESH_WITH_NEW_DATA) {
            if (event.isNewDataAvailable()) {
                Log.i("called-->", "Map");
                createLatesColoocInfoRequest();
                EventBus.getDefault().removeStickyEvent(event);

            }
        }

    }

    /**
     * Adds a polygon through the points in list order with the given fill and stroke colour
     * resources, and keeps it in polygon so removePolygon can take it off.
     */
    private void drawPolygon(ArrayList<LatLng> arrayPoints, int color, int stroke) {

        PolygonOptions options = new PolygonOptions();
        options.fillColor(ContextCompat.getColor(activity, color));
        options.strokeColor(ContextCompat.getColor(activity, stroke));
        options.strokeWidth(2);

        options.addAll(arrayPoints);
        polygon = mGoogleMap.addPolygon(options);
    }
}
