/*
 * Tests the home screen against a backend started for each test, in which one logged-in user owns
 * two trackers and the stored tracker count is two. Tests work the map through the Google Maps
 * objects caught from its view and the list through its adapter. They then check the popup,
 * started intents, stored preferences or the backend's data. Several tests change the backend
 * directly and post sticky event bus messages so that home focuses or redraws. Others pause and
 * restart the activity controller to act out leaving and coming back, or restart the backend from
 * an edited data file.
 */
package com.synevia.prod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.synevia.prod.fragment.MapFragment;
import com.synevia.prod.model.ColoocShare;
import com.synevia.prod.model.ResultList;
import com.synevia.prod.utils.MessageEvent;
import com.synevia.prod.utils.SharedPrefernceManager;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Home with two trackers of the user's: the map, the list, the popup and its actions, the share
 * offer and the events that focus and redraw the map.
 */
public class HomeTest extends AppTest {

    private String token;
    private String rexId;
    private SharedPrefernceManager prefs;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
        token = TestSupport.loggedIn("anna@example.com", "secret1");
        rexId = TestSupport.ownTracker(token, "356938035643801", "Rex", "3");
        TestSupport.ownTracker(token, "861585040112201", "Boat", "12");
        prefs = new SharedPrefernceManager(RuntimeEnvironment.getApplication());
        // The count matches the two trackers owned above.
        prefs.setColoocCount(2);
    }

    /**
     * Also used by other tests; the map arrives through a callback, so the looper is idled until
     * it is set.
     */
    static GoogleMap map(Activity home) throws Exception {
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((MapView) home.findViewById(R.id.colooc_map)).getMapAsync(map::set);
        TestSupport.idleUntil(() -> map.get() != null);
        return map.get();
    }

    static Marker marker(GoogleMap map, String title) throws Exception {
        // Markers appear only after the trackers are fetched, and finding them by title means
        // their order does not matter.
        TestSupport.idleUntil(() -> map.getMarkers().stream().anyMatch(m -> title.equals(m.getTitle())));
        return map.getMarkers().stream().filter(m -> title.equals(m.getTitle())).findFirst().get();
    }

    private static ListView list(Activity home, int rows) throws Exception {
        ListView list = home.findViewById(R.id.lvColoocList);
        // The adapter may still be null, so both its presence and its row count are waited for.
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    private Activity home() {
        return Robolectric.buildActivity(ColoocHomeActivity.class).setup().get();
    }

    @Test
    public void opensWithTrackersOnMapAndListAndStoresUser() throws Exception {
        Activity home = home();
        GoogleMap map = map(home);
        TestSupport.idleUntil(() -> map.getMarkers().size() == 2);
        ListView list = list(home, 2);
        // Measuring and laying out at 480 by 800 makes the rows children, so getChildAt can reach
        // them.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals("Rex", ((TextView) list.getChildAt(0).findViewById(R.id.tvColooc)).getText().toString());

        TabLayout tabs = home.findViewById(R.id.sliding_tabs);
        assertEquals(home.getString(R.string.capital_map), tabs.getTabAt(0).getText().toString());
        assertEquals(home.getString(R.string.capital_list), tabs.getTabAt(1).getText().toString());

        // The user's profile reaches preferences after a later answer, so the test waits for both
        // the identifier list and the first name.
        TestSupport.idleUntil(() -> prefs.getUUIDS() != null && "Anna".equals(prefs.getFiestName()));
        // One identifier is stored for each of the two trackers.
        assertEquals(2, prefs.getUUIDS().size());
        assertEquals("anna@example.com", prefs.getSignupEmail());
        assertEquals("+46701234567", prefs.getSignupPhoneNumber());
    }

    @Test
    public void toolbarButtonsOpenTheirScreensAndBleDialogStoresDevice() throws Exception {
        Activity home = home();
        home.findViewById(R.id.ibSettings).performClick();
        assertEquals(SettingsActivity.class.getName(), TestSupport.nextStarted(home).getComponent().getClassName());
        home.findViewById(R.id.ibLogs).performClick();
        assertEquals(LogActivity.class.getName(), TestSupport.nextStarted(home).getComponent().getClassName());
        home.findViewById(R.id.ibInfo).performClick();
        assertEquals(ColoocBrowsingAactivity.class.getName(), TestSupport.nextStarted(home).getComponent().getClassName());

        home.findViewById(R.id.ibAddBle).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("38:3A:21:10:01:02");
        // The typed address is confirmed and must reach both the preferences and the activity's
        // static device field.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(() -> "38:3A:21:10:01:02".equals(prefs.getBLEDevice()));
        assertEquals("38:3A:21:10:01:02", ColoocHomeActivity.DEVICE);
    }

    @Test
    public void markerTapFillsPopupAndExpandOpensDetail() throws Exception {
        Activity home = home();
        GoogleMap map = map(home);
        // Tapping Rex's marker fills the popup and centres the camera on Rex's stored position.
        map.performMarkerClick(marker(map, "Rex"));

        assertEquals(View.VISIBLE, home.findViewById(R.id.popView).getVisibility());
        assertEquals("Rex", TestSupport.text(home, R.id.tvSelectedColoocName));
        // The address line shows the coordinates with five decimals, latitude first and then
        // longitude.
        assertEquals("59.32932, 18.06858", TestSupport.text(home, R.id.tvAddress));
        assertEquals("OK", TestSupport.text(home, R.id.statusTextView));
        assertTrue(TestSupport.text(home, R.id.tvLastSeen).length() > 0);
        assertEquals(new LatLng(59.32932, 18.06858), map.getCameraPosition().target);

        home.findViewById(R.id.icExpand).performClick();
        // Advancing 350 ms lets the expand step finish before the started intent is read.
        TestSupport.advance(350);
        Intent detail = TestSupport.nextStarted(home);
        assertEquals(ShareColoocActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the tracker's id, name and type, and Rex is a spara tracker.
        assertEquals(rexId, detail.getStringExtra("coloocId"));
        assertEquals("Rex", detail.getStringExtra("name"));
        assertEquals("spara", detail.getStringExtra("trackerType"));
    }

    @Test
    public void requestUpdateShowsTheNewStatus() throws Exception {
        Activity home = home();
        GoogleMap map = map(home);
        map.performMarkerClick(marker(map, "Rex"));
        // The request update row sends a request to the backend, and the popup then shows the new
        // status.
        home.findViewById(R.id.rlRequestUpdate).performClick();

        TestSupport.idleUntil(() -> TestSupport.text(home, R.id.statusTextView).equals("Update requested"));
        JSONObject tracker = TestSupport.call("GET", "secure/trackers/info/" + rexId, token, null).json()
                .getJSONArray("resultList").getJSONObject(0);
        // The backend records the request with severity update.
        assertEquals("update", tracker.getString("trackerStatusSeverity"));
    }

    @Test
    public void dismissedAlarmIsClearedOnTheMap() throws Exception {
        // A 100 m circle fence around Rex is made active, geofence alarms are switched on, and
        // then a position several kilometres away is reported, so Rex is outside the fence.
        JSONObject fence = new JSONObject().put("coloocId", rexId).put("name", "Home").put("active", true)
                .put("geofenceType", "S").put("coordinates", new JSONArray().put(new JSONObject()
                        .put("latitude", 59.32932).put("longitude", 18.06858).put("radius", 100).put("orderNumber", 0)));
        TestSupport.call("POST", "secure/trackers/" + rexId + "/geofences", token, fence.toString());
        TestSupport.call("PUT", "secure/trackers", token, new JSONObject().put("coloocId", rexId)
                .put("configurationType", "GEO").put("value", "1").toString());
        TestSupport.call("POST", "secure/saveColoocIdentifires", token, new JSONArray().put(new JSONObject()
                .put("coloocId", rexId).put("latitude", 59.40).put("longitude", 18.10)
                .put("detectedTime", "2026-12-18T10:00:00").put("status", "1")).toString());

        Activity home = home();
        GoogleMap map = map(home);
        map.performMarkerClick(marker(map, "Rex"));
        View alarm = home.findViewById(R.id.alarmGeofence);
        // The popup's alarm control is enabled for this tracker, and tapping it asks for
        // confirmation.
        assertTrue(alarm.isEnabled());
        alarm.performClick();
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        TestSupport.idleUntil(() -> marker(map, "Rex").getSnippet().contains("\u001Fok\u001F"));
        assertEquals(View.GONE, home.findViewById(R.id.popView).getVisibility());
    }

    @Test
    public void expiredTokenLogsInAgainAndTheMapFills() throws Exception {
        // A token the backend refuses makes home log in again; the test waits for a new token,
        // then advances 30 s, after which both markers must appear.
        prefs.setColoocAccessToken("expired");
        Activity home = home();
        GoogleMap map = map(home);
        TestSupport.idleUntil(() -> !"expired".equals(prefs.getColoocAccessToken()));
        TestSupport.advance(30_000);
        TestSupport.idleUntil(() -> map.getMarkers().size() == 2);
    }

    private void offerShare() throws Exception {
        // Makes a second user who owns a tracker, and stores an offer to share it in preferences,
        // where home reads it.
        TestSupport.signUp("bo@example.com", "secret2");
        String boToken = TestSupport.logIn("bo@example.com", "secret2").json().getString("access_token");
        // logIn is called twice, once for the token and once for the user id.
        String boId = TestSupport.logIn("bo@example.com", "secret2").json().getString("user_id");
        String kayak = TestSupport.ownTracker(boToken, "356938035643802", "Kayak", "9");
        prefs.setShareDetails(new Gson().toJson(new ColoocShare(boId, "Bo", kayak, "Kayak")));
        prefs.setShareAvailable(true);
    }

    @Test
    public void acceptedShareOfferAddsTheTracker() throws Exception {
        offerShare();
        Activity home = home();
        // On opening, home shows the stored offer as an alert dialog.
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Accepting shows a snackbar, clears the offer flag and adds the shared tracker as the
        // user's third.
        assertEquals("Successfully shared Spara", TestSupport.snackbar(home));
        assertFalse(prefs.isShareAvailable());
        JSONArray trackers = TestSupport.call("GET", "secure/trackers", token, null).json().getJSONArray("resultList");
        assertEquals(3, trackers.length());
    }

    @Test
    public void declinedShareOfferIsForgotten() throws Exception {
        offerShare();
        home();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // Declining clears both the flag and the stored details, and the user's tracker list keeps
        // its two entries.
        TestSupport.idleUntil(() -> !prefs.isShareAvailable());
        assertEquals(null, prefs.getShareDetails());
        assertEquals(2, TestSupport.call("GET", "secure/trackers", token, null).json().getJSONArray("resultList").length());
    }

    @Test
    public void showOnMapFromTheListFocusesTheTrackerAndRefreshEventRedraws() throws Exception {
        ActivityController<ColoocHomeActivity> controller = Robolectric.buildActivity(ColoocHomeActivity.class).setup();
        Activity home = controller.get();
        GoogleMap map = map(home);
        TestSupport.idleUntil(() -> map.getMarkers().size() == 2);
        TabLayout tabs = home.findViewById(R.id.sliding_tabs);
        tabs.getTabAt(1).select();
        ListView list = list(home, 2);
        // Row 1 is the Boat tracker, and clicking it opens the detail screen.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Activity detail = TestSupport.follow(home);
        // Home is stopped while the detail screen is in front; Show on map finishes that screen,
        // and restarting home must bring it back to the map tab focused on the tracker.
        controller.pause().stop();
        detail.findViewById(R.id.tvShowOnMap).performClick();
        assertTrue(detail.isFinishing());
        controller.restart().resume();

        assertEquals(0, tabs.getSelectedTabPosition());
        // Boat's stored position, at zoom 14.
        assertEquals(new LatLng(59.36, 17.97), map.getCameraPosition().target);
        assertEquals(14f, map.getCameraPosition().zoom, 0f);

        // Renaming Rex in the backend and posting a sticky refresh event must redraw both the
        // marker and the first list row.
        TestSupport.call("PUT", "secure/trackers", token, new JSONObject().put("coloocId", rexId)
                .put("name", "Max").put("category", "3").put("color", "1").toString());
        EventBus.getDefault().postSticky(new MessageEvent(MessageEvent.SECURITY_REFRESH));
        marker(map, "Max");
        TestSupport.idleUntil(() -> "Max".equals(((ResultList) list.getAdapter().getItem(0)).getColoocName()));
    }

    @Test
    public void pushedTrackerIsFocusedOnce() throws Exception {
        // A push tap starts the splash screen with the tracker id in the PUSH extra.
        Intent tapped = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).putExtra("PUSH", rexId);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, tapped).setup().get();
        // Advancing 2 s lets the splash screen start home.
        TestSupport.advance(2000);
        Activity home = TestSupport.follow(splash);
        GoogleMap map = map(home);
        marker(map, "Rex");
        assertEquals(new LatLng(59.32932, 18.06858), map.getCameraPosition().target);
        // The pending push is cleared once it has been used, so the focus happens only once.
        assertFalse(prefs.hasPushColooc());
    }

    @Test
    public void listRowOpensDetailAndAddButtonsOpenActivation() throws Exception {
        Activity home = home();
        ListView list = list(home, 2);
        // Row 1 opens the detail screen for Boat, a gl500 tracker.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent detail = TestSupport.nextStarted(home);
        assertEquals(ShareColoocActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Boat", detail.getStringExtra("name"));
        assertEquals("gl500", detail.getStringExtra("trackerType"));

        home.findViewById(R.id.ivAddNew).performClick();
        assertEquals(ActivationActivity.class.getName(), TestSupport.nextStarted(home).getComponent().getClassName());
        home.findViewById(R.id.ivAddTracker).performClick();
        assertEquals(ActivationActivity.class.getName(), TestSupport.nextStarted(home).getComponent().getClassName());
        home.findViewById(R.id.ivBuyTracker).performClick();
        // The buy button starts a view intent instead of one of the app's screens.
        assertEquals(Intent.ACTION_VIEW, TestSupport.nextStarted(home).getAction());
    }

    /**
     * Posts an active fence of the given type for Rex, built from pairs of latitude and longitude
     * with a 100 m radius each; each point's order number is its pair index, i / 2, so four pairs
     * give 0 to 3.
     */
    private void fence(String type, double... latLngs) throws Exception {
        JSONArray coordinates = new JSONArray();
        for (int i = 0; i < latLngs.length; i += 2) {
            coordinates.put(new JSONObject().put("latitude", latLngs[i]).put("longitude", latLngs[i + 1])
                    .put("radius", 100).put("orderNumber", i / 2));
        }
        TestSupport.call("POST", "secure/trackers/" + rexId + "/geofences", token, new JSONObject().put("coloocId", rexId)
                .put("name", "Home").put("active", true).put("geofenceType", type).put("coordinates", coordinates).toString());
    }

    @Test
    public void trackerWithoutLongitudeIsLeftOffTheMap() throws Exception {
        // The backend is restarted from a copy of its data file with that longitude entry removed,
        // so one tracker has no longitude.
        backend.stop();
        Path data = Files.createTempFile("backend", ".json");
        data.toFile().deleteOnExit();
        Files.writeString(data, Files.readString(TestSupport.BACKEND_DATA).replace(", \"longitude\": 18.06858", ""));
        backend = TestSupport.startBackend(data);
        // A new backend needs a new login and both trackers owned again.
        token = TestSupport.loggedIn("anna@example.com", "secret1");
        TestSupport.ownTracker(token, "356938035643801", "Rex", "3");
        TestSupport.ownTracker(token, "861585040112201", "Boat", "12");

        GoogleMap map = map(home());
        marker(map, "Boat");
        // Only Boat is drawn, and the tracker without a longitude is left off the map.
        assertEquals(1, map.getMarkers().size());
    }

    @Test
    public void locationClientConnectedBeforeTheMapIsReadyWaitsForIt() throws Exception {
        ColoocHomeActivity home = Robolectric.buildActivity(ColoocHomeActivity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A second map fragment is added by hand and told the location client connected before its
        // map exists; its markers must still appear once the map is ready.
        MapFragment fragment = new MapFragment();
        home.getSupportFragmentManager().beginTransaction().add(fragment, null).commitNow();
        fragment.onConnected(null);

        AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((MapView) fragment.getView().findViewById(R.id.colooc_map)).getMapAsync(map::set);
        TestSupport.idleUntil(() -> map.get() != null && map.get().getMarkers().size() == 2);
    }

    @Test
    public void closedHomeFetchesNoMore() throws Exception {
        ActivityController<ColoocHomeActivity> controller = Robolectric.buildActivity(ColoocHomeActivity.class).setup();
        marker(map(controller.get()), "Rex");
        List<String> queued = new ArrayList<>();
        // Records the URL of every request queued on the app's queue after home is destroyed.
        RequestQueue.RequestEventListener listener = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                queued.add(request.getUrl());
            }
        };
        MyVolley.getRequestQueue().addRequestEventListener(listener);
        controller.pause().stop().destroy();
        // A minute is advanced so any timed fetch would have run, and none may be queued.
        TestSupport.advance(60_000);
        MyVolley.getRequestQueue().removeRequestEventListener(listener);
        assertEquals(List.of(), queued);
    }

    @Test
    public void openPopupFollowsTheRefreshedTracker() throws Exception {
        Activity home = home();
        GoogleMap map = map(home);
        map.performMarkerClick(marker(map, "Rex"));
        TestSupport.call("PUT", "secure/trackers", token, new JSONObject().put("coloocId", rexId)
                .put("name", "Max").put("category", "3").put("color", "1").toString());
        // The popup that is open on Rex must follow the rename delivered with the refresh event.
        EventBus.getDefault().postSticky(new MessageEvent(MessageEvent.SECURITY_REFRESH));
        TestSupport.idleUntil(() -> TestSupport.text(home, R.id.tvSelectedColoocName).equals("Max"));
    }

    @Test
    public void popupShowsANameWithAnUnderscore() throws Exception {
        // A name with an underscore must show unchanged in the popup.
        TestSupport.call("PUT", "secure/trackers", token, new JSONObject().put("coloocId", rexId)
                .put("name", "Rex_2").put("category", "3").put("color", "1").toString());
        Activity home = home();
        GoogleMap map = map(home);
        map.performMarkerClick(marker(map, "Rex_2"));
        assertEquals("Rex_2", TestSupport.text(home, R.id.tvSelectedColoocName));
    }

    @Test
    public void polygonFenceFitsTheCameraInMetres() throws Exception {
        // A square of 2.2 km a side with Rex at its south-west corner. The bounds hold Rex and the
        // points 1.1 km (centre to nearest side) south-west and north-east of the fence centre.
        fence("P", 59.32932, 18.06858, 59.32932, 18.10858, 59.34932, 18.10858, 59.34932, 18.06858);
        Activity home = home();
        GoogleMap map = map(home);
        map.performMarkerClick(marker(map, "Rex"));

        assertEquals(1, map.getPolygons().size());
        // Going 1.1 km south-west and north-east from the centre 59.33932, 18.08858 moves about
        // 0.0070° in latitude and 0.0137° in longitude. With Rex included, the bounds span
        // 59.32932 to 59.34632 and 18.06858 to 18.10228, and their midpoints give the asserted
        // target within tolerance.
        assertEquals(59.3379, map.getCameraPosition().target.latitude, 0.0003);
        assertEquals(18.0855, map.getCameraPosition().target.longitude, 0.0005);
    }

    @Test
    public void trackerFocusedFromTheHostGetsItsFence() throws Exception {
        // A circle fence around Rex is stored, and a sticky show-map event naming Rex must draw
        // it.
        fence("S", 59.32932, 18.06858);
        Activity home = home();
        GoogleMap map = map(home);
        marker(map, "Rex");
        EventBus.getDefault().postSticky(new MessageEvent(MessageEvent.SHOW_MAP, 59.32932, 18.06858, "Rex", rexId,
                new MarkerOptions().position(new LatLng(59.32932, 18.06858))));
        TestSupport.idleUntil(() -> map.getCircles().size() == 1);
    }

    @Test
    public void listShowsABoatWithNoCategoryWithoutIcon() throws Exception {
        // A third tracker with category 0 must be listed without a category icon.
        TestSupport.ownTracker(token, "861585040112202", "Ferry", "0");
        ListView list = list(home(), 3);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals("Ferry", ((TextView) list.getChildAt(2).findViewById(R.id.tvColooc)).getText().toString());
        assertEquals(null, ((ImageView) list.getChildAt(2).findViewById(R.id.ivCatIcon)).getDrawable());
    }

    @Test
    public void listPageShownFirstLoadsTheList() throws Exception {
        // The activity is only created, the pager is switched to the list page, and only then is
        // the activity started, so the list must load while it is the page shown first.
        ActivityController<ColoocHomeActivity> controller = Robolectric.buildActivity(ColoocHomeActivity.class).create();
        ((ViewPager) controller.get().findViewById(R.id.viewpager)).setCurrentItem(1);
        list(controller.start().resume().visible().get(), 2);
    }
}
