/*
 * Tests a tracker's geofences, starting from its detail screen, against a backend started for each
 * test in which one logged-in user owns one tracker. Fences are made either by posting straight to
 * the backend's geofence endpoint or through the add screen's map. Each test then checks either
 * the list screen's rows or the stored fence read back from the backend. Helpers open the detail,
 * list, add and fence screens in the order the app opens them, and they lay out the recycler view
 * so its rows exist as children.
 */
package com.synevia.prod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.synevia.prod.adapter.GeofenceAdapter;
import com.synevia.prod.model.Geofence;
import com.synevia.prod.model.GeofenceWrap;
import com.synevia.prod.utils.SharedPrefernceManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/**
 * A tracker's geofences, from its detail screen: the list, adding circles and polygons, editing,
 * switching, alerts and deleting.
 */
public class GeofenceTest extends AppTest {

    private String token;
    private String rexId;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
        token = TestSupport.loggedIn("anna@example.com", "secret1");
        rexId = TestSupport.ownTracker(token, "356938035643801", "Rex", "3");
        // The stored tracker count is set to one to match the single tracker owned above.
        new SharedPrefernceManager(RuntimeEnvironment.getApplication()).setColoocCount(1);
    }

    private String addFence(String name, boolean active, boolean push, boolean sms) throws Exception {
        // A circle fence ("S") with one centre point and a 150 m radius; orderNumber 0 marks its
        // first and only coordinate.
        JSONObject fence = new JSONObject().put("coloocId", rexId).put("name", name).put("active", active)
                .put("pushNotification", push).put("smsNotification", sms).put("geofenceType", "S").put("zoomLevel", 15)
                .put("coordinates", new JSONArray().put(new JSONObject().put("latitude", 59.33).put("longitude", 18.06)
                        .put("radius", 150).put("orderNumber", 0)));
        // Returns the id the backend gave the new fence, read from the response's object.
        return TestSupport.call("POST", "secure/trackers/" + rexId + "/geofences", token, fence.toString())
                .json().getJSONObject("object").getString("id");
    }

    private JSONArray fences() throws Exception {
        // Tests read index 0 and 1 as the first and second fence they added.
        return TestSupport.call("GET", "secure/trackers/" + rexId + "/geofences", token, null).json().getJSONArray("resultList");
    }

    /** The tracker's detail screen, then its geofences. */
    private Activity geofenceList() throws Exception {
        Activity detail = TestSupport.trackerDetail();
        detail.findViewById(R.id.tvGeofence).performClick();
        return TestSupport.follow(detail);
    }

    private static RecyclerView rows(Activity geofenceList, int count) throws Exception {
        RecyclerView rows = geofenceList.findViewById(R.id.geofenceRecyclerView);
        // Waits until the adapter holds count rows, then measures and lays the view out at 480 by
        // 800 so the rows become children that getChildAt can reach.
        TestSupport.idleUntil(() -> rows.getAdapter().getItemCount() == count);
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        return rows;
    }

    /** Add, then a shape of the sheet (each tap on a closed sheet opens it first); the add screen. */
    private Activity addScreen(Activity geofenceList, int shape) throws Exception {
        // Advancing 1000 ms lets the sheet finish opening before the shape is tapped.
        geofenceList.findViewById(R.id.btnAddGeofence).performClick();
        TestSupport.advance(1000);
        geofenceList.findViewById(shape).performClick();
        return TestSupport.follow(geofenceList);
    }

    private static GoogleMap map(Activity screen) throws Exception {
        // getMapAsync answers later on the main looper, so the map is caught in a reference and
        // the looper is idled until it arrives.
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((SupportMapFragment) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(map::set);
        TestSupport.idleUntil(() -> map.get() != null);
        return map.get();
    }

    @Test
    public void listShowsEachFenceWithItsAlertsOrSaysThereIsNone() throws Exception {
        // With no fences stored, the list shows its empty message.
        assertEquals(View.VISIBLE, geofenceList().findViewById(R.id.tvNoGeo).getVisibility());

        addFence("Home", true, true, true);
        addFence("School", false, false, false);
        Activity geofenceList = geofenceList();
        assertEquals(View.GONE, geofenceList.findViewById(R.id.tvNoGeo).getVisibility());
        RecyclerView rows = rows(geofenceList, 2);
        View home = rows.getChildAt(0);
        // findViewById on the activity returns the first matching view, which here is the first
        // row's name.
        assertEquals("Home", TestSupport.text(geofenceList, R.id.geofenceNameTextVIew));
        // A fence with push and SMS both on gets the "both" label, and the second fence with both
        // off gets the "none" label.
        assertEquals(geofenceList.getString(R.string.both_notification),
                ((TextView) home.findViewById(R.id.notifiactionTextView)).getText().toString());
        assertTrue(((Switch) home.findViewById(R.id.swDefault)).isChecked());
        assertEquals(geofenceList.getString(R.string.no_notification), ((TextView)
                rows.getChildAt(1).findViewById(R.id.notifiactionTextView)).getText().toString());
        assertFalse(((Switch) rows.getChildAt(1).findViewById(R.id.swDefault)).isChecked());
    }

    /** Opens the screen that an activity starts next, as the system would, with its extras changed first. */
    private static Activity follow(Activity activity, Consumer<Intent> change) throws Exception {
        // The started intent is changed before the screen is built from it, so a test can drop or
        // replace extras the app sends.
        Intent intent = TestSupport.nextStarted(activity);
        change.accept(intent);
        // The target class comes from the intent's component, so any screen can be built this way.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void listOpensWithoutATrackerType() throws Exception {
        Activity detail = TestSupport.trackerDetail();
        detail.findViewById(R.id.tvGeofence).performClick();
        // With the type extra removed, the list must still open and show its empty message.
        Activity geofenceList = follow(detail, intent -> intent.removeExtra("trackerType"));
        assertEquals(View.VISIBLE, geofenceList.findViewById(R.id.tvNoGeo).getVisibility());
    }

    @Test
    public void otherTrackerWithoutACategoryShowsNoIconOnTheListOrTheFence() throws Exception {
        addFence("Home", false, false, false);
        Activity detail = TestSupport.trackerDetail();
        detail.findViewById(R.id.tvGeofence).performClick();
        // The type is forced to gl500 and the category extra removed, so the list and the fence
        // screen both have to show no icon.
        Activity geofenceList = follow(detail, intent -> intent.putExtra("trackerType", "gl500").removeExtra("coloocCategory"));
        assertNull(((ImageView) geofenceList.findViewById(R.id.trackerImageView)).getDrawable());
        Activity fence = fenceScreen(geofenceList);
        assertNull(((ImageView) fence.findViewById(R.id.trackerImageView)).getDrawable());
    }

    /** The list's rows under a new adapter over the tracker's two fences that notes each toggle and tap; laid out. */
    private GeofenceAdapter noting(Activity geofenceList, List<String> heard) throws Exception {
        RecyclerView rows = rows(geofenceList, 2);
        // The backend's listing is parsed with Gson into the app's own model, so the adapter gets
        // the same fences the screen shows.
        GeofenceWrap fences = new Gson().fromJson(TestSupport.call("GET", "secure/trackers/" + rexId + "/geofences", token, null)
                .json().toString(), GeofenceWrap.class);
        // The first overload is recorded as a toggle and the second as a tap, each with name and
        // position, so tests can compare exact strings.
        GeofenceAdapter adapter = new GeofenceAdapter(geofenceList, new GeofenceAdapter.OnGeofenceAdapterInteractionListener() {
            @Override
            public void GeofenceOnItemClickListener(Geofence geofence, int position, boolean checked) {
                heard.add("toggle " + geofence.getName() + " " + position + " " + checked);
            }

            @Override
            public void GeofenceOnItemClickListener(Geofence geofence, boolean checked, int position) {
                heard.add("tap " + geofence.getName() + " " + position);
            }
        }, new ArrayList<>(fences.getResultList()));
        // With no item animator, removed or changed rows are not held for animations, so after the
        // next layout the children are only the current rows.
        rows.setItemAnimator(null);
        rows.setAdapter(adapter);
        // Lays out the new adapter's rows so they are children before the test touches them.
        rows(geofenceList, 2);
        return adapter;
    }

    @Test
    public void rowsRedrawnWithAnotherCheckedRowReportNoToggle() throws Exception {
        addFence("Home", false, false, false);
        addFence("School", false, false, false);
        Activity geofenceList = geofenceList();
        List<String> heard = new ArrayList<>();
        GeofenceAdapter adapter = noting(geofenceList, heard);
        // Marking row 1 as checked and redrawing binds both switches again; binding must not be
        // reported as a user's toggle, so nothing is recorded.
        adapter.setLastCheckedPosition(1);
        adapter.notifyDataSetChanged();
        RecyclerView rows = rows(geofenceList, 2);
        assertTrue(((Switch) rows.getChildAt(1).findViewById(R.id.swDefault)).isChecked());
        assertEquals(Collections.emptyList(), heard);
    }

    @Test
    public void rowBelowARemovedOneReportsItsNewPosition() throws Exception {
        addFence("Home", false, false, false);
        addFence("School", false, false, false);
        Activity geofenceList = geofenceList();
        List<String> heard = new ArrayList<>();
        // Removing the first fence from the adapter moves School to position 0, and tapping it
        // must report that new position.
        noting(geofenceList, heard).remove(0);
        rows(geofenceList, 1).getChildAt(0).performClick();
        assertEquals(Collections.singletonList("tap School 0"), heard);
    }

    @Test
    public void circleIsAddedWhereTheCameraStopsWithTheChosenRadiusAndHomeRedraws() throws Exception {
        // Home and its map are built first so the test can later check that going back to home
        // redraws the markers.
        ActivityController<ColoocHomeActivity> home = Robolectric.buildActivity(ColoocHomeActivity.class).setup();
        GoogleMap homeMap = HomeTest.map(home.get());
        ActivityController<? extends Activity> detail = TestSupport.trackerDetail(home);
        detail.get().findViewById(R.id.tvGeofence).performClick();
        Activity geofenceList = TestSupport.follow(detail.get());
        // The detail screen is paused and stopped, as it would be behind the list.
        detail.pause().stop();
        Activity add = addScreen(geofenceList, R.id.tvCircle);
        GoogleMap map = map(add);
        LatLng park = new LatLng(59.3400, 18.0700);
        // Once the looper runs, the circle sits at the camera's new target.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(park, 15));
        TestSupport.advance(0);
        assertEquals(park, map.getCircles().get(0).getCenter());
        ((SeekBar) add.findViewById(R.id.radiusSeekBar)).setProgress(4);
        // Seek bar progress 4 gives a 200 m radius, both on the drawn circle and in the saved
        // fence.
        assertEquals(200, map.getCircles().get(0).getRadius(), 0);
        TestSupport.type(add, R.id.etName, "Park");
        add.findViewById(R.id.btnAddGeofence).performClick();

        // Waiting for one row shows that the save finished and the list reloaded before the
        // backend is read.
        rows(geofenceList, 1);
        JSONObject fence = fences().getJSONObject(0);
        assertEquals("Park", fence.getString("name"));
        JSONObject centre = fence.getJSONArray("coordinates").getJSONObject(0);
        assertEquals(200, centre.getInt("radius"));
        assertEquals(59.34, centre.getDouble("latitude"), 1e-9);
        assertEquals(18.07, centre.getDouble("longitude"), 1e-9);

        // The old markers are copied so the wait below passes only once home has replaced all of
        // them with new ones.
        List<Marker> drawn = new ArrayList<>(homeMap.getMarkers());
        // Backing out of the list and then the detail screen restarts each one in turn, ending on
        // home as a user would.
        geofenceList.onBackPressed();
        detail.restart().resume();
        detail.get().onBackPressed();
        home.restart().resume();
        // Markers must exist and none may be the old objects, which shows home redrew after the
        // fence was added.
        TestSupport.idleUntil(() -> !homeMap.getMarkers().isEmpty() && Collections.disjoint(drawn, homeMap.getMarkers()));
    }

    @Test
    public void myLocationIsShownOnceThePermissionIsGranted() throws Exception {
        Activity add = addScreen(geofenceList(), R.id.tvCircle);
        GoogleMap map = map(add);
        assertFalse(map.isMyLocationEnabled());
        // The permission is granted first, and then the answer to the screen's earlier request is
        // delivered by hand, as the system would after the user agrees.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowActivity.PermissionsRequest asked = shadowOf(add).getLastRequestedPermission();
        add.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(map.isMyLocationEnabled());
    }

    @Test
    public void unnamedFenceIsRefused() throws Exception {
        Activity add = addScreen(geofenceList(), R.id.tvCircle);
        map(add);
        add.findViewById(R.id.btnAddGeofence).performClick();
        // Saving with an empty name is refused with the geofence error.
        assertEquals(add.getString(R.string.geofence_error_msg), TestSupport.snackbar(add));
    }

    @Test
    public void ninthFenceIsRefused() throws Exception {
        // Eight fences are stored first, so the add screen must refuse a ninth.
        for (int i = 0; i < 8; i++) {
            addFence("Fence " + i, false, false, false);
        }
        Activity add = addScreen(geofenceList(), R.id.tvCircle);
        map(add);
        TestSupport.type(add, R.id.etName, "Ninth");
        add.findViewById(R.id.btnAddGeofence).performClick();
        assertEquals(add.getString(R.string.maximum_geofence_8), TestSupport.snackbar(add));
    }

    @Test
    public void polygonTakesUpToSixTappedPoints() throws Exception {
        Activity add = addScreen(geofenceList(), R.id.tvPolygon);
        GoogleMap map = map(add);
        // Six taps at distinct points, with longitude alternating between two values, fill the
        // polygon.
        for (int i = 0; i < 6; i++) {
            map.performMapClick(new LatLng(59.33 + 0.001 * i, 18.06 + 0.002 * (i % 2)));
        }
        assertEquals(6, map.getPolygons().get(0).getPoints().size());
        // A seventh tap raises a warning dialog, and confirming it leaves the polygon at six
        // points.
        map.performMapClick(new LatLng(59.40, 18.10));
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(6, map.getPolygons().get(0).getPoints().size());

        TestSupport.type(add, R.id.etName, "Field");
        add.findViewById(R.id.btnAddGeofence).performClick();
        // The save is answered later, so the backend is polled until the fence exists.
        TestSupport.idleUntil(() -> fences().length() == 1);
        JSONObject fence = fences().getJSONObject(0);
        // "P" marks the polygon type.
        assertEquals("P", fence.getString("geofenceType"));
        JSONArray points = fence.getJSONArray("coordinates");
        assertEquals(6, points.length());
        // The sixth point keeps latitude 59.33 + 0.001 × 5 = 59.335 and order number 5, its place
        // in tap order.
        assertEquals(59.335, points.getJSONObject(5).getDouble("latitude"), 1e-9);
        assertEquals(5, points.getJSONObject(5).getInt("orderNumber"));
    }

    /** The list, then a tap on its first row; the geofence's screen. */
    private Activity fenceScreen(Activity geofenceList) throws Exception {
        rows(geofenceList, 1).getChildAt(0).performClick();
        return TestSupport.follow(geofenceList);
    }

    @Test
    public void fenceNameAndShapeAreEdited() throws Exception {
        addFence("Home", false, false, false);
        Activity geofenceList = geofenceList();
        Activity fence = fenceScreen(geofenceList);
        // On the fence screen the button with this id opens the edit screen.
        fence.findViewById(R.id.btnAddGeofence).performClick();
        Activity edit = TestSupport.follow(fence);
        GoogleMap map = map(edit);
        assertEquals("Home", TestSupport.text(edit, R.id.etName));
        // The edit map starts with the stored circle at the centre addFence gave it.
        assertEquals(new LatLng(59.33, 18.06), map.getCircles().get(0).getCenter());
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(59.35, 18.08), 15));
        TestSupport.type(edit, R.id.etName, "Cottage");
        edit.findViewById(R.id.btnAddGeofence).performClick();

        TestSupport.nextStarted(edit);
        JSONObject saved = fences().getJSONObject(0);
        assertEquals("Cottage", saved.getString("name"));
        // The moved camera's target latitude is saved as the new centre.
        assertEquals(59.35, saved.getJSONArray("coordinates").getJSONObject(0).getDouble("latitude"), 1e-9);
    }

    @Test
    public void switchingAnotherFenceOnAsksFirstThenMovesTheAlarm() throws Exception {
        addFence("Home", true, true, true);
        addFence("School", false, false, false);
        Activity geofenceList = geofenceList();
        ((Switch) rows(geofenceList, 2).getChildAt(1).findViewById(R.id.swDefault)).setChecked(true);
        // Switching on a second fence while another is active asks for confirmation first.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // After confirming, the second fence becomes active and the first is switched off, and the
        // second also gets SMS alerts.
        TestSupport.idleUntil(() -> fences().getJSONObject(1).getBoolean("active"));
        assertFalse(fences().getJSONObject(0).getBoolean("active"));
        assertTrue(fences().getJSONObject(1).getBoolean("smsNotification"));
    }

    @Test
    public void alertsAreToggledOnTheFenceScreen() throws Exception {
        addFence("Home", false, false, false);
        Activity fence = fenceScreen(geofenceList());
        ((Switch) fence.findViewById(R.id.swActive)).setChecked(true);
        // Making the fence active on its screen also turns its alert switch on.
        assertTrue(((Switch) fence.findViewById(R.id.swNotification)).isChecked());

        // Polling waits until the change reaches the backend, where active, push and SMS are then
        // all on.
        TestSupport.idleUntil(() -> fences().getJSONObject(0).getBoolean("active"));
        assertTrue(fences().getJSONObject(0).getBoolean("pushNotification"));
        assertTrue(fences().getJSONObject(0).getBoolean("smsNotification"));
    }

    @Test
    public void fenceIsDeletedAfterConfirmation() throws Exception {
        addFence("Home", false, false, false);
        Activity fence = fenceScreen(geofenceList());
        // Delete asks for confirmation first, and the positive button carries it out.
        fence.findViewById(R.id.deleteTextView).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Once the fence screen is finishing, no fence may remain in the backend.
        TestSupport.idleUntil(fence::isFinishing);
        assertEquals(0, fences().length());
    }
}
