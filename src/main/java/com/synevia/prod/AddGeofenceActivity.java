/*
 * Lets the user draw a circular ("S") or polygonal ("P") geofence on a Google map, name it, and
 * send it to the server, either as a new geofence or as an update of the one passed in the intent.
 * onCreate reads the intent extras and starts location updates, setUpView wires the form controls
 * and asks for the map, and onMapReady draws the stored or default shape and installs the tap,
 * drag, camera-idle and slider listeners. The shape lives in shared fields: circle, whose center
 * follows the camera target, and arrayPoints with its markers, which drawPolygon redraws as one
 * polygon. On submit, validForm gates addGeofence (POST) or updateGeofence (PUT); their listeners
 * hide the progress dialog and, on status "0", post a sticky event and start GeofenceListActivity.
 * mBestReading holds the latest device fix and is used only to place the camera when no other
 * position is known.
 */
package com.synevia.prod;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.ConfigurationCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.synevia.prod.model.Geofence;
import com.synevia.prod.model.GeofenceCoordinate;
import com.synevia.prod.network.SparaJsonRequest;
import com.synevia.prod.utils.ColoocConstants;
import com.synevia.prod.utils.ConfigURL;
import com.synevia.prod.utils.MessageEvent;
import com.synevia.prod.utils.SharedPrefernceManager;
import com.synevia.prod.utils.SparaProgressDialog;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Map screen for creating or editing one geofence. It must be started with a "shape" extra, or
 * with a "geofence" extra in update mode, because geoShape is dereferenced in setUpView with no
 * null check.
 */
public class AddGeofenceActivity extends AppCompatActivity implements OnMapReadyCallback {
    private SupportMapFragment mapFragment;
    private TextView radiusTextView;
    private CoordinatorLayout snackRoot;
    private FloatingActionButton fabDelete;
    private SharedPrefernceManager mPrefernceManager;
    private SparaProgressDialog progress;
    private EditText etName;
    private Button btnAddGeofence;
    /**
     * Set only in onMapReady. Until then, the delete button, addGeofence and updateGeofence have
     * no map to work with; the payload builders catch the resulting exception and show the generic
     * error.
     */
    private GoogleMap mgoogleMap;
    private String coloocId;
    private String retrivedId;
    /**
     * Drawable ids indexed by category minus one. It is read once in onMapReady and then recycled,
     * so it cannot be read again after that.
     */
    private TypedArray categoryArray;
    private String packageName;
    private String coloocColor;
    private String trackerType;
    private String trackerStatus;
    private String severity;
    private String coloocCategory;
    /**
     * Circle drawn for shape "S". Its center is moved to the camera target on every camera idle,
     * and its radius is set by the slider.
     */
    private Circle circle;
    /**
     * Last polygon drawn. drawPolygon removes it before adding the next, so at most one polygon
     * shape stays on the map.
     */
    private Polygon polygon;
    private RelativeLayout radiusLayout;
    private SeekBar seekBarProgress;
    private String coloocName, seen, address;
    /**
     * "S" selects the circle UI (slider and center pin) and "P" selects the tap-to-add polygon UI.
     * Other values show neither set of controls.
     */
    private String geoShape;
    private boolean location;
    private boolean move;
    private String userType;
    private static final int PERMISSION_REQUEST_FINE_LOCATION = 1;
    private static final long ONE_MIN = 1000 * 60;
    private static final long TWO_MIN = ONE_MIN * 2;
    private static final long FIVE_MIN = ONE_MIN * 5;
    private static final long POLLING_FREQ = 1000 * 30;
    private static final long FASTEST_UPDATE_FREQ = 1000 * 5;
    private static final float MIN_ACCURACY = 25.0f;
    private static final float MIN_LAST_READ_ACCURACY = 500.0f;
    private static final int MIN_DISTANCE = 5;
    /**
     * Position passed in the intent. A value of 0 for either coordinate means "no position": no
     * marker is placed and the camera is not moved there.
     */
    private double latitude, longitude;
    private ImageView ivPin;
    /**
     * The geofence being edited. It is used only when redirectType is REDIRECT_UPDATE_GEOFENCE.
     */
    private Geofence geofence;
    private ImageButton ibBack;
    /**
     * REDIRECT_UPDATE_GEOFENCE switches the form into edit mode. Any other value, including the
     * default, creates a new geofence.
     */
    private int redirectType;
    private ImageView ibInfo;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Most recent non-null fix, written by the location callback and by the last-location lookup
     * after the permission is granted. Both run on the main thread because the updates use the
     * main looper.
     */
    private Location mBestReading;
    // location request code
    private int locationRequestCode = 1000;
    private FusedLocationProviderClient mProviderClient;
    private LocationRequest locationRequest;
    private LocationCallback locationCallback;

    /**
     * Reads all extras and sets up location tracking before setContentView and setUpView. geoShape
     * has to be resolved first, because setUpView branches on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lists are created here, before the map or any click listener can touch them; their
        // field declarations start them as null.
        arrayMakers = new ArrayList<>();
        arrayPoints = new ArrayList<>();
        redirectType = getIntent().getIntExtra("com.spara.activity.redirect", ColoocConstants.REDIRECT_DEFAULT);
        packageName = getPackageName();
        categoryArray = getResources().obtainTypedArray(R.array.category_id);
        trackerType = getIntent().getStringExtra("trackerType");
        // Present only in update mode; geoShape and the form fields are then taken from it.
        geofence = getIntent().getParcelableExtra("geofence");
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        mProviderClient = LocationServices.getFusedLocationProviderClient(this);
        // Asks for fine location as early as possible. The answer arrives in
        // onRequestPermissionsResult under locationRequestCode, the same code used by onMapReady.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, locationRequestCode);
        }
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // A high-accuracy fix about every 20 seconds (20 × 1000 ms).
        locationRequest.setInterval(20 * 1000);
        // let the window draw the system bar backgrounds so the status bar color applies
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // onCreate runs on the main thread, so this is the main looper and the callback below runs
        // on the UI thread.
        Looper looper = Looper.myLooper();
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }
                // Each non-null location in the batch overwrites the previous one, so the last one
                // in the list is kept.
                for (Location location : locationResult.getLocations()) {
                    // Update UI with location data
                    if (location != null) {
                        mBestReading = location;
                    }
                }
            }
        };
        // Updates need the location permission; without it they start once it is granted. They are
        // removed in onStop.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mProviderClient.requestLocationUpdates(locationRequest, locationCallback, looper);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(getResources().getColor(R.color.main_back_dark));
        }
        setContentView(R.layout.activity_add_geofence);
        mPrefernceManager = new SharedPrefernceManager(this);
        coloocName = getIntent().getStringExtra("name");
        address = getIntent().getStringExtra("address");
        seen = getIntent().getStringExtra("seen");
        location = getIntent().getBooleanExtra("location", false);
        move = getIntent().getBooleanExtra("move", false);
        coloocId = getIntent().getStringExtra("coloocId");
        retrivedId = getIntent().getStringExtra("userID");
        userType = getIntent().getStringExtra("userType");
        coloocColor = getIntent().getStringExtra("coloocColor");
        trackerStatus = getIntent().getStringExtra("trackerStatus");
        coloocCategory = getIntent().getStringExtra("coloocCategory");
        latitude = getIntent().getDoubleExtra("latitude", 0);
        severity = getIntent().getStringExtra("severity");
        longitude = getIntent().getDoubleExtra("longitude", 0);
        // In edit mode the shape comes from the stored geofence, which must then be non-null;
        // otherwise it comes from the "shape" extra.
        if (redirectType == ColoocConstants.REDIRECT_UPDATE_GEOFENCE) {
            geoShape = geofence.getGeofenceType();
        } else {
            geoShape = getIntent().getStringExtra("shape");
        }
        setUpView();
    }

    /**
     * Binds the views, fills the form in edit mode, and shows the controls for the current shape.
     * The map is requested here, so onMapReady always runs after these views exist.
     */
    @SuppressLint("RestrictedApi")
    private void setUpView() {
        ibBack = findViewById(R.id.ibBack);
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        snackRoot = findViewById(R.id.snackShareColooc);
        fabDelete = findViewById(R.id.fabDelete);
        seekBarProgress = findViewById(R.id.radiusSeekBar);
        progress = new SparaProgressDialog(this);
        btnAddGeofence = findViewById(R.id.btnAddGeofence);
        radiusTextView = findViewById(R.id.radiusTextView);
        etName = findViewById(R.id.etName);
        radiusLayout = findViewById(R.id.radiusLayout);
        ivPin = findViewById(R.id.ivPin);
        ibInfo = findViewById(R.id.ibInfo);
        // Edit mode restores the name and maps the stored radius onto the 50 m slider steps.
        if (redirectType == ColoocConstants.REDIRECT_UPDATE_GEOFENCE) {
            etName.setText(geofence.getName());
            if (geoShape.equals("S")) {
                GeofenceCoordinate coordinate = geofence.getCoordinates().get(0);
                // Radii under 50 m are shown as the 50 m minimum at slider position 1.
                if (coordinate.getRadius() < 50) {
                    seekBarProgress.setProgress(1);
                    radiusTextView.setText("50m");
                    btnAddGeofence.setText(getString(R.string.add_geofence));
                } else {
                    // Integer division picks the slider step. For example, a stored radius of 175
                    // gives progress 3 (150 m), while the label shows the exact "175m". The drawn
                    // circle keeps 175 until the slider moves.
                    seekBarProgress.setProgress(coordinate.getRadius() / 50);
                    radiusTextView.setText(coordinate.getRadius() + "m");
                    btnAddGeofence.setText(getString(R.string.add_geofence));
                }
            } else {
                // Polygons do not use the radius, but the slider still gets a non-zero position.
                seekBarProgress.setProgress(1);
                btnAddGeofence.setText(getString(R.string.add_geofence));
            }
        }
        btnAddGeofence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless validForm passes; it shows its own snackbar on failure.
                if (validForm()) {
                    if (redirectType == ColoocConstants.REDIRECT_UPDATE_GEOFENCE) {
                        updateGeofence();
                    } else {
                        addGeofence();
                    }
                }
            }
        });
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        // The circle UI shows the slider and the fixed center pin, because the circle is placed by
        // panning the map under the pin. The polygon UI shows only the delete button.
        if (geoShape.equals("S")) {
            fabDelete.setVisibility(View.GONE);
            radiusLayout.setVisibility(View.VISIBLE);
            ivPin.setVisibility(View.VISIBLE);
        } else if (geoShape.equals("P")) {
            fabDelete.setVisibility(View.VISIBLE);
            radiusLayout.setVisibility(View.GONE);
            ivPin.setVisibility(View.GONE);
        }
        fabDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the map removes every marker and shape on it, including the circle and
                // the category marker. Both lists are emptied too, so the next tap starts a fresh
                // polygon.
                mgoogleMap.clear();
                arrayMakers.clear();
                arrayPoints.clear();
            }
        });
        ibInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url;
                // The language comes from the system configuration, not the app's resources, so
                // the device-wide locale is used.
                Resources ress = Resources.getSystem();
                @SuppressLint("ResourceType")
                Locale current = ConfigurationCompat.getLocales(ress.getConfiguration()).get(0);
                // The {lang} placeholder is replaced by the two-letter language code, for example
                // "de". The page opens inside ColoocBrowsingAactivity rather than an external
                // browser.
                url = "https://vendor.example/{lang}/help/".replace("{lang}", current.getLanguage());
                if (geoShape.equals("P")) {
                    url = "https://vendor.example/{lang}/help/".replace("{lang}", current.getLanguage());
                }
                Intent intent = new Intent(AddGeofenceActivity.this, ColoocBrowsingAactivity.class);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });
    }

    /**
     * Returns false and shows a red snackbar when the form is incomplete. A name is always
     * required; circles need nothing more.
     */
    private boolean validForm() {
        if (etName.getText().toString().isEmpty()) {
            createSnackBar(R.color.red, getString(R.string.geofence_error_msg));
            return false;
        }
        // Polygons need between 3 and 6 vertices, inclusive. Two points, for example, show the
        // warning.
        if (geoShape.equals("P")) {
            if (arrayPoints != null && arrayPoints.size() < 3 || arrayPoints.size() > 6) {
                createSnackBar(R.color.red, getString(R.string.warning_poly_geo));
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * Runs once the map fragment has loaded. It draws the shape (stored in edit mode, default
     * otherwise), installs the listeners, and adds a category marker at the passed position.
     */
    @Override
    public void onMapReady(final GoogleMap googleMap) {
        mgoogleMap = googleMap;
        // The my-location layer needs the permission; while it is pending or denied, the layer is
        // turned on only once it is granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, locationRequestCode);
        } else {
            mgoogleMap.setMyLocationEnabled(true);
        }
        if (geoShape.equals("P")) {
            mgoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    // Taps add vertices up to six. The seventh tap shows a dialog instead of
                    // adding a point.
                    if (arrayPoints.size() < 6) {
                        Marker marker = mgoogleMap.addMarker(new MarkerOptions()
                                .position(latLng)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.profile_unfilled))
                                .draggable(true));
                        // The tag stores the position under which this marker's point sits in
                        // arrayPoints. updateMarkerLocation uses it to find that entry.
                        marker.setTag(latLng);
                        arrayMakers.add(marker);
                        arrayPoints.add(latLng);
                        // Redrawing after each tap shows the shape growing. With fewer than three
                        // points the polygon is degenerate.
                        drawPolygon(arrayPoints);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(AddGeofenceActivity.this);
                        builder.setTitle(R.string.geofence);
                        builder.setMessage(R.string.warning_poly_geo);
                        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }
                }
            });
            mgoogleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
                @Override
                public void onMarkerDragStart(Marker marker) {
                }

                @Override
                public void onMarkerDrag(Marker marker) {
                    // Called on every drag step so the polygon edge follows the finger, and again
                    // at the end.
                    updateMarkerLocation(marker, false);
                }

                @Override
                public void onMarkerDragEnd(Marker marker) {
                    updateMarkerLocation(marker, true);
                }
            });
        }
        googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // For circles, the center tracks wherever the camera comes to rest, so panning
                // under the pin moves the geofence.
                LatLng latLng = googleMap.getCameraPosition().target;
                if (geoShape.equals("S")) {
                    // circle is assigned further down in this same method, before any camera-idle
                    // event can fire.
                    circle.setCenter(latLng);
                }
            }
        });
        if (geoShape.equals("S")) {
            if (redirectType == ColoocConstants.REDIRECT_UPDATE_GEOFENCE) {
                GeofenceCoordinate coordinate = geofence.getCoordinates().get(0);
                if (coordinate != null) {
                    // In edit mode the circle is rebuilt from the single stored coordinate, with
                    // its radius and zoom level.
                    circle = googleMap.addCircle(new CircleOptions()
                            .center(new LatLng(coordinate.getLatitude(), coordinate.getLongitude()))
                            .fillColor(ContextCompat.getColor(this, R.color.map_circle_fill))
                            .strokeColor(ContextCompat.getColor(this, R.color.map_circle_stoke))
                            .strokeWidth(2)
                            .radius(coordinate.getRadius()));
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(coordinate.getLatitude(), coordinate.getLongitude()), geofence.getZoomLevel()));
                }
            } else {
                // New circles start at a fixed center with the 50 m minimum radius. The first
                // camera idle moves the center to the camera target.
                circle = googleMap.addCircle(new CircleOptions()
                        .center(new LatLng(59.334591, 18.063240))
                        .fillColor(ContextCompat.getColor(this, R.color.map_circle_fill))
                        .strokeColor(ContextCompat.getColor(this, R.color.map_circle_stoke))
                        .strokeWidth(2)
                        .radius(50));
                // The camera goes to the passed position when there is one, and otherwise to the
                // latest device fix. If neither is known, the camera is left where it is.
                if (latitude != 0 && longitude != 0) {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 15.0f));
                } else if (mBestReading != null) {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mBestReading.getLatitude(), mBestReading.getLongitude()), 15.0f));
                }
            }
        } else if (geoShape.equals("P")) {
            if (redirectType == ColoocConstants.REDIRECT_UPDATE_GEOFENCE) {
                ArrayList<GeofenceCoordinate> coordinates = geofence.getCoordinates();
                // Sorts the stored vertices ascending by orderNumber, so the polygon is rebuilt in
                // saved order. For example, order numbers 2, 0, 1 become 0, 1, 2.
                Collections.sort(coordinates, new Comparator<GeofenceCoordinate>() {
                    @Override
                    public int compare(GeofenceCoordinate t0, GeofenceCoordinate t1) {
                        if (t0.getOrderNumber() == t1.getOrderNumber()) {
                            return 0;
                        }
                        return t0.getOrderNumber() < t1.getOrderNumber() ? -1 : 1;
                    }
                });
                if (coordinates != null) {
                    // Each stored vertex gets a draggable marker and a list entry, exactly as a
                    // tap would.
                    for (GeofenceCoordinate coordinate : coordinates) {
                        LatLng latLng = new LatLng(coordinate.getLatitude(), coordinate.getLongitude());
                        Marker marker = mgoogleMap.addMarker(new MarkerOptions()
                                .position(latLng)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.profile_unfilled))
                                .draggable(true));
                        marker.setTag(latLng);
                        arrayMakers.add(marker);
                        arrayPoints.add(latLng);
                    }
                    drawPolygon(arrayPoints);
                    // The camera centers on the first vertex unless either of its coordinates is
                    // 0; in that case it falls back to the device fix.
                    if (coordinates.get(0) != null && coordinates.get(0).getLongitude() != 0 && coordinates.get(0).getLatitude() != 0) {
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(coordinates.get(0).getLatitude(), coordinates.get(0).getLongitude()), 15.0f));
                    } else if (mBestReading != null) {
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mBestReading.getLatitude(), mBestReading.getLongitude()), 15.0f));
                    }
                }
            }
        }
        seekBarProgress.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int index, boolean b) {
                        // Each step is 50 m. For example, index 4 gives a radius of 200 and the
                        // label "200m", and index 0 gives 0.
                        int radius = (index) * 50;
                        if (geoShape.equals("S")) {
                            circle.setRadius(radius);
                        }
                        radiusTextView.setText(radius + "m");
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                }
        );
        try {
            // The drawable name is built from the category. For example, category "3" looks up
            // "i31". A missing name yields id 0, and getDrawable then throws into the catch below.
            Drawable markerIcon = ContextCompat.getDrawable(AddGeofenceActivity.this, getResourceId("i" + coloocCategory + "1"));
            int category = 7;
            try {
                // A non-numeric category keeps the default 7, so the icon comes from index 6 of
                // the array.
                category = Integer.parseInt(coloocCategory);
            } catch (NumberFormatException ex) {
                // do nothing
            }
            // An index outside the array gives resource 0: no icon, a failure caught below.
            int index = category - 1;
            Bitmap mapIcon = BitmapFactory.decodeResource(
                    getResources(),
                    index >= 0 && index < categoryArray.length() ? categoryArray.getResourceId(index, 0) : 0);
            int color;
            // Status "1" or no status gives the petrolium color; any other status gives the error
            // red.
            if (trackerStatus != null) {
                if (trackerStatus.equals("1")) {
                    color = ContextCompat.getColor(this, R.color.petrolium);
                } else {
                    color = ContextCompat.getColor(this, R.color.error_red);
                }
            } else {
                color = ContextCompat.getColor(this, R.color.petrolium);
            }
            markerIcon.setColorFilter(color, PorterDuff.Mode.LIGHTEN);
            // The copy is mutable ARGB_8888, so a Canvas can draw onto it without touching the
            // shared drawable's bitmap.
            Bitmap bitmap = ((BitmapDrawable) markerIcon).getBitmap()
                    .copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(bitmap);
            int topLeftColor = bitmap.getPixel(0, 0);
            // Multiplies each pixel by the top-left pixel's color and adds the status color, then
            // paints the result over the bitmap itself.
            LightingColorFilter filter = new LightingColorFilter(topLeftColor, color);
            Paint paint = new Paint();
            paint.setColorFilter(filter);
            canvas.drawBitmap(bitmap, 0, 0, paint);
            // The category icon is overlaid at the offsets given by the dimension resources.
            canvas.drawBitmap(mapIcon
                    , getResources().getDimension(R.dimen.icon_offset_x)
                    , getResources().getDimension(R.dimen.icon_offset_y)
                    , null);
            BitmapDescriptor fromBitmap = BitmapDescriptorFactory
                    .fromBitmap(bitmap);
            LatLng latlng = new LatLng(latitude, longitude);
            MarkerOptions options = new MarkerOptions().position(latlng)
                    .icon(fromBitmap);
            // skip the marker when no position was passed in
            if (latitude != 0 && longitude != 0) {
                mgoogleMap.addMarker(options);
            }
        } catch (Exception e) {
            Log.e("marker error", e.toString());
        }
        // Recycled after its only read. Because recycling happens after the try, it runs even when
        // building the marker failed.
        categoryArray.recycle();
    }

    /**
     * Vertex positions in drawing order. The index of a point is sent as its orderNumber.
     */
    private ArrayList<LatLng> arrayPoints = null;
    /**
     * Markers added in step with arrayPoints; the delete button clears both together.
     */
    private ArrayList<Marker> arrayMakers = null;
    private boolean checkClick = false;

    /**
     * Finds the dragged vertex through the marker's tag, using LatLng equality, and replaces that
     * entry with the new position. The tag is then updated, so the next drag event can find the
     * entry again.
     */
    private void updateMarkerLocation(Marker marker, boolean end) {
        LatLng latLng = (LatLng) marker.getTag();
        int position = arrayPoints.indexOf(latLng);
        arrayPoints.set(position, marker.getPosition());
        marker.setTag(marker.getPosition());
        drawPolygon(arrayPoints);
    }

    /**
     * Draws arrayPoints as one filled polygon in the same colors as the circle. The points are
     * copied into the options, so later list changes need another call.
     */
    private void drawPolygon(List<LatLng> points) {
        if (polygon != null) {
            polygon.remove();
        }
        PolygonOptions polygonOptions = new PolygonOptions();
        polygonOptions.fillColor(ContextCompat.getColor(this, R.color.map_circle_fill));
        polygonOptions.strokeColor(ContextCompat.getColor(this, R.color.map_circle_stoke));
        polygonOptions.strokeWidth(2);
        polygonOptions.addAll(points);
        polygon = mgoogleMap.addPolygon(polygonOptions);
    }

    /**
     * adding geofence
     */
    private void addGeofence() {
        // The request queue is shared through MyVolley; the request runs off the UI thread and
        // calls back through the listeners below.
        RequestQueue requestQueue = MyVolley.getRequestQueue();
        JSONObject geofenceObject = new JSONObject();
        JSONArray coordinatesArray = new JSONArray();

        // The whole payload is built inside one try. An exception part-way through, e.g. before the
        // map is ready, shows the generic error and sends nothing.
        if (geoShape.equals("S")) {
            try {
                geofenceObject.put("coloocId", coloocId);
                geofenceObject.put("name", etName.getText().toString());
                geofenceObject.put("active", false);
                geofenceObject.put("notification", false);
                geofenceObject.put("geofenceType", "S");
                // The current zoom is saved so that edit mode can restore the same view.
                geofenceObject.put("zoomLevel", mgoogleMap.getCameraPosition().zoom);
                JSONObject circularObject = new JSONObject();
                // The radius is derived from the slider step, as a string. For example, progress 3
                // is sent as "150".
                circularObject.put("radius", String.valueOf(seekBarProgress.getProgress() * 50));
                // The center is the camera target, which is where the pin points and where the
                // circle is moved on camera idle.
                LatLng circleCenter = mgoogleMap.getCameraPosition().target;
                circularObject.put("latitude", String.valueOf(circleCenter.latitude));
                circularObject.put("longitude", String.valueOf(circleCenter.longitude));
                circularObject.put("orderNumber", String.valueOf(0));
                coordinatesArray.put(circularObject);
                geofenceObject.put("coordinates", coordinatesArray);
            } catch (Exception ex) {
                createSnackBar(R.color.red, getResources().getString(R.string.error_common));
                return;
            }

        } else if (geoShape.equals("P")) {
            try {
                geofenceObject.put("coloocId", coloocId);
                geofenceObject.put("name", etName.getText().toString());
                geofenceObject.put("active", false);
                geofenceObject.put("notification", false);
                geofenceObject.put("geofenceType", "P");
                geofenceObject.put("zoomLevel", mgoogleMap.getCameraPosition().zoom);
                // Each vertex is sent with string coordinates and its list index as orderNumber.
                // onMapReady sorts by that number when editing.
                for (LatLng latlng : arrayPoints) {
                    JSONObject object = new JSONObject();
                    int orderNumber = arrayPoints.indexOf(latlng);
                    LatLng circleCenter = mgoogleMap.getCameraPosition().target;
                    object.put("latitude", String.valueOf(latlng.latitude));
                    object.put("longitude", String.valueOf(latlng.longitude));
                    object.put("orderNumber", String.valueOf(orderNumber));
                    coordinatesArray.put(object);
                }
                geofenceObject.put("coordinates", coordinatesArray);
            } catch (Exception ex) {
                createSnackBar(R.color.red, getResources().getString(R.string.error_common));
                return;
            }
        }

        // The colooc id fills the {:id} placeholder of the add endpoint.
        String url = ConfigURL.GEOFENCE_ADD.replace("{:id}", coloocId);
        SparaJsonRequest request = new SparaJsonRequest(
                Request.Method.POST, url, geofenceObject, geofenceAddSuccessListener(), geofenceAddErrorListener());
        // The bearer token comes from stored preferences on each request.
        request.setAuthorization("Bearer " + mPrefernceManager.getColoocAccessToken());
        requestQueue.add(request);
        // The dialog is shown after queueing and dismissed in both the success and the error
        // listener.
        progress.show();
    }

    private Response.ErrorListener geofenceAddErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure shows the generic error and leaves the form filled in
                // so the user can retry.
                createSnackBar(R.color.red
                        , getResources().getString(R.string.error_common));
                progress.dismiss();
            }
        };
    }

    /**
     * Handles the server's reply to a POST; only the "status" field is read.
     */
    private Response.Listener<JSONObject> geofenceAddSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progress.dismiss();
                if (response != null) {
                    try {
                        String status = response.getString("status");
                        // Status "0" means saved. A sticky UPDATE_GEOFENCE event is posted so that
                        // a subscriber registering later still receives it.
                        if (status.equals("0")) {
                            hideSoftKeyboard();
                            EventBus.getDefault().postSticky(new MessageEvent(MessageEvent.UPDATE_GEOFENCE, "UPDATE_GEOFENCE"));
                            // All the colooc extras received by this screen are passed back, so
                            // the list screen can rebuild its header and map.
                            Intent intent = new Intent(AddGeofenceActivity.this, GeofenceListActivity.class);
                            intent.putExtra("name", coloocName);
                            intent.putExtra("seen", seen);
                            intent.putExtra("address", address);
                            intent.putExtra("location", location);
                            intent.putExtra("move", move);
                            intent.putExtra("coloocId", "" + coloocId);
                            intent.putExtra("userID", "" + retrivedId);
                            intent.putExtra("userType", "" + userType);
                            intent.putExtra("coloocColor", coloocColor);
                            intent.putExtra("trackerStatus", trackerStatus);
                            intent.putExtra("severity", severity);
                            intent.putExtra("coloocCategory", coloocCategory);
                            intent.putExtra("latitude", latitude);
                            intent.putExtra("longitude", longitude);
                            intent.putExtra("trackerType", trackerType);
                            // CLEAR_TOP returns to an existing list instance in the task, closing
                            // the screens above it, including this one.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        } else if (status.equals("-16")) {
                            createSnackBar(R.color.red
                                    , getString(R.string.maximum_geofence_8));
                        } else {
                            createSnackBar(R.color.red
                                    , getResources().getString(R.string.error_common));
                        }
                    } catch (JSONException jsonException) {
                        createSnackBar(R.color.red
                                , getResources().getString(R.string.error_common));
                    }
                }
            }
        };
    }

    /**
     * update the existing geofence
     */
    private void updateGeofence() {
        // Sends a PUT with the edited geofence. The structure matches addGeofence, but the ids
        // come from the stored geofence.
        RequestQueue requestQueue = MyVolley.getRequestQueue();
        JSONObject geofenceObject = new JSONObject();
        JSONArray coordinatesArray = new JSONArray();

        if (geoShape.equals("S")) {
            try {
                // In edit mode, the ids, the active flag and the notification flag are taken from
                // the stored geofence, so those settings are kept.
                geofenceObject.put("coloocId", geofence.getColooc().getId());
                geofenceObject.put("id", geofence.getId());
                geofenceObject.put("name", etName.getText().toString());
                geofenceObject.put("geofenceType", "S");
                geofenceObject.put("active", geofence.isActive());
                geofenceObject.put("notification", geofence.isPushNotification());
                geofenceObject.put("zoomLevel", mgoogleMap.getCameraPosition().zoom);
                JSONObject circularObject = new JSONObject();
                // The drawn circle's radius: the stored one until the slider moves.
                circularObject.put("radius", String.valueOf((int) circle.getRadius()));
                LatLng circleCenter = mgoogleMap.getCameraPosition().target;
                circularObject.put("latitude", String.valueOf(circleCenter.latitude));
                circularObject.put("longitude", String.valueOf(circleCenter.longitude));
                circularObject.put("orderNumber", String.valueOf(0));
                coordinatesArray.put(circularObject);
                geofenceObject.put("coordinates", coordinatesArray);
            } catch (Exception ex) {
                createSnackBar(R.color.red, getResources().getString(R.string.error_common));
                return;
            }

        } else if (geoShape.equals("P")) {
            try {
                geofenceObject.put("coloocId", geofence.getColooc().getId());
                geofenceObject.put("id", geofence.getId());
                geofenceObject.put("name", etName.getText().toString());
                geofenceObject.put("geofenceType", "P");
                geofenceObject.put("active", geofence.isActive());
                geofenceObject.put("notification", geofence.isPushNotification());
                geofenceObject.put("zoomLevel", mgoogleMap.getCameraPosition().zoom);
                // The vertices are numbered by their current list index, which includes any drag
                // edits and newly tapped points.
                for (LatLng latlng : arrayPoints) {
                    JSONObject object = new JSONObject();
                    int orderNumber = arrayPoints.indexOf(latlng);
                    LatLng circleCenter = mgoogleMap.getCameraPosition().target;
                    object.put("latitude", String.valueOf(latlng.latitude));
                    object.put("longitude", String.valueOf(latlng.longitude));
                    object.put("orderNumber", String.valueOf(orderNumber));
                    coordinatesArray.put(object);
                }
                geofenceObject.put("coordinates", coordinatesArray);
            } catch (Exception ex) {
                createSnackBar(R.color.red, getResources().getString(R.string.error_common));
                return;
            }
        }

        // Logs the full payload at debug level.
        Log.d("map_update", geofenceObject.toString());
        // Fills both {:id} (the colooc) and {:gid} (the geofence) in the update endpoint.
        String url = ConfigURL.GEOFENCE_UPDATE.replace("{:id}", String.valueOf(geofence.getColooc().getId())).replace("{:gid}", geofence.getId());
        SparaJsonRequest request = new SparaJsonRequest(
                Request.Method.PUT, url, geofenceObject, geofenceUpdateSuccessListener(), geofenceUpdateErrorListener());
        request.setAuthorization("Bearer " + mPrefernceManager.getColoocAccessToken());
        requestQueue.add(request);
        progress.show();
    }

    /**
     * A network failure shows the generic error; unlike the add flow, no status-specific message
     * applies here.
     */
    private Response.ErrorListener geofenceUpdateErrorListener() {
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
                        // Only status "0" leads back to the list. Other statuses, and a response
                        // without a status, show the generic error.
                        if (status.equals("0")) {
                            hideSoftKeyboard();
                            EventBus.getDefault().postSticky(new MessageEvent(MessageEvent.UPDATE_GEOFENCE, "UPDATE_GEOFENCE"));
                            // Starts the list screen with the same extras and CLEAR_TOP flag as
                            // after an add.
                            Intent intent = new Intent(AddGeofenceActivity.this, GeofenceListActivity.class);
                            intent.putExtra("name", coloocName);
                            intent.putExtra("seen", seen);
                            intent.putExtra("address", address);
                            intent.putExtra("location", location);
                            intent.putExtra("move", move);
                            intent.putExtra("coloocId", "" + coloocId);
                            intent.putExtra("userID", "" + retrivedId);
                            intent.putExtra("userType", "" + userType);
                            intent.putExtra("coloocColor", coloocColor);
                            intent.putExtra("trackerStatus", trackerStatus);
                            intent.putExtra("coloocCategory", coloocCategory);
                            intent.putExtra("latitude", latitude);
                            intent.putExtra("longitude", longitude);
                            intent.putExtra("severity", severity);
                            intent.putExtra("trackerType", trackerType);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        } else {
                            createSnackBar(R.color.red, getResources().getString(R.string.error_common));
                        }
                    } catch (JSONException jsonException) {
                        createSnackBar(R.color.red, getResources().getString(R.string.error_common));
                    }
                }
            }
        };
    }

    /**
     * color is a color resource id, resolved here. The text view is looked up through the design
     * library's snackbar_text id so it can be forced to white.
     */
    private void createSnackBar(int color, String message) {
        Snackbar mSnackBar = Snackbar.make(snackRoot, message,
                Snackbar.LENGTH_SHORT);
        View view = mSnackBar.getView();
        TextView mainTextView = (TextView) (view).findViewById(R.id.snackbar_text);
        mainTextView.setTextColor(Color.WHITE);
        view.setBackgroundColor(ContextCompat.getColor(AddGeofenceActivity.this, color));
        mSnackBar.show();
    }

    /**
     * Does nothing when no view has focus, because a focused view's window token is needed to
     * close the keyboard.
     */
    public void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Looks up a drawable by name in this app's package; getIdentifier returns 0 when no such
     * drawable exists.
     */
    private int getResourceId(String pVariableName) {
        return getResources().getIdentifier(pVariableName, "drawable", packageName);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Once the permission is granted, location updates start, the my-location layer is turned on
        // if the map is ready, and the last known location is fetched at once so a fix is available
        // before the first update arrives.
        if (requestCode == locationRequestCode) {
            // An empty results array, which occurs when the request is interrupted, is treated as
            // a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, locationRequestCode);
                }
                mProviderClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
                if (mgoogleMap != null) {
                    mgoogleMap.setMyLocationEnabled(true);
                }
                mProviderClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location != null) {
                            mBestReading = location;
                        }
                    }
                });
            } else {
                // permission denied
                Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mProviderClient != null) {
            mProviderClient.removeLocationUpdates(locationCallback);
        }
    }
}
