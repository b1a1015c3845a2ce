/*
 * Tests the tracker detail screen and the screens it opens, against a fresh backend for each test
 * where anna owns one tracker, Rex, and bo is a second account to share with. Most tests reach the
 * share list through the tracker detail; others build the share list or the update screen straight
 * from an intent carrying the extras its starter sets. Data is usually placed on the server first
 * with direct calls using anna's token, and results are checked both on screen and by reading the
 * server back. Asynchronous outcomes are awaited with idleUntil, and screens left behind are
 * paused and stopped, then restarted, to mimic navigation.
 */
package com.synevia.prod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Switch;

import com.google.android.gms.maps.GoogleMap;
import com.google.gson.Gson;
import com.synevia.prod.model.ColoocShare;
import com.synevia.prod.model.FriendList;
import com.synevia.prod.utils.SharedPrefernceManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A tracker's detail screen, opened from the tracker list, and the screens it opens: the share
 * list, SMS receivers, temperature limits and configuration.
 */
public class ShareTest extends AppTest {

    /**
     * anna's access token, used for direct backend calls.
     */
    private String token;
    /**
     * Server id of Rex, the tracker anna owns from setUp.
     */
    private String rexId;
    /**
     * bo's user id, taken from a direct log-in and used as the share target.
     */
    private String boId;
    /**
     * Preferences of the test application, the same store that the screens read and write.
     */
    private SharedPrefernceManager prefs;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
        TestSupport.signUp("bo@example.com", "secret2");
        boId = TestSupport.logIn("bo@example.com", "secret2").json().getString("user_id");
        token = TestSupport.loggedIn("anna@example.com", "secret1");
        rexId = TestSupport.ownTracker(token, "356938035643801", "Rex", "3");
        prefs = new SharedPrefernceManager(RuntimeEnvironment.getApplication());
        prefs.setColoocCount(1);
    }

    private Activity shareList() throws Exception {
        // Opens the detail of the only tracker; its share-list item leads to the screen returned.
        Activity detail = TestSupport.trackerDetail();
        detail.findViewById(R.id.tvShareList).performClick();
        return TestSupport.follow(detail);
    }

    /**
     * Shares Rex with bo directly on the server, so the share list loads with one user row.
     */
    private void shareWithBo() throws Exception {
        TestSupport.call("POST", "secure/shareOwnColooc", token,
                new JSONObject().put("sharerId", boId).put("coloocId", rexId).toString());
    }

    /**
     * Shared users and SMS receivers of Rex as the server reports them, under resultList and
     * resultSmsList.
     */
    private JSONObject sharedUsers() throws Exception {
        return TestSupport.call("POST", "secure/getSharedUserList", token,
                new JSONObject().put("stringParam", rexId).toString()).json();
    }

    private static ListView rows(Activity shareList, int count) throws Exception {
        ListView rows = shareList.findViewById(R.id.lvContact);
        // The rows load asynchronously, so this waits until the adapter holds the expected count.
        TestSupport.idleUntil(() -> rows.getAdapter().getCount() == count);
        // Measuring and laying out at a fixed size creates child views, so getChildAt returns real
        // rows whose buttons can be clicked.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        return rows;
    }

    /** The share list as its starter opens it, for this tracker and these rows. */
    private Activity shareList(String coloocId, String userType, String trackerType, FriendList... rows) {
        // Severity is fixed to ok and category to the string null, and the given rows go in as an
        // ArrayList extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareListActivity.class)
                .putExtra("coloocId", coloocId).putExtra("userID", prefs.getUserId()).putExtra("userType", userType)
                .putExtra("severity", "ok").putExtra("coloocCategory", "null").putExtra("trackerType", trackerType)
                .putExtra("friedList", new ArrayList<>(List.of(rows)));
        return Robolectric.buildActivity(ShareListActivity.class, intent).setup().get();
    }

    @Test
    public void shareLinkOpensTheAppWithTheOffer() throws Exception {
        Activity shareList = shareList();
        // Waits until anna's first name has been stored in preferences before sharing.
        TestSupport.idleUntil(() -> "Anna".equals(prefs.getFiestName()));
        shareList.findViewById(R.id.tvShareTracker).performClick();

        Intent chooser = TestSupport.nextStarted(shareList);
        // The chooser wraps the real send intent, whose text is the share body followed by the
        // link.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // Cutting the length of the share body off the front leaves only the link.
        String link = text.substring(shareList.getString(R.string.share_body).length());
        // Opening the splash screen with the link as a view intent makes the app store the offer
        // in preferences, which the test then polls.
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        TestSupport.idleUntil(() -> prefs.isShareAvailable());

        // The stored offer is the JSON of a ColoocShare and must name the sender, the tracker id
        // and the tracker name.
        ColoocShare offer = new Gson().fromJson(prefs.getShareDetails(), ColoocShare.class);
        assertEquals(prefs.getUserId(), offer.getUserId());
        assertEquals("Anna", offer.getFirstName());
        assertEquals(rexId, offer.getColooc());
        assertEquals("Rex", offer.getTrackerName());
    }

    @Test
    public void readOnlyUserIsShownAndCanBeGivenWrite() throws Exception {
        shareWithBo();
        Activity shareList = shareList();
        ListView rows = rows(shareList, 1);
        // A row view made from the adapter shows bo's current read-only permission.
        Switch write = rows.getAdapter().getView(0, null, rows).findViewById(R.id.swAdminPrivilages);
        assertFalse(write.isChecked());

        // Checking the switch must change bo's permission to W on the server, polled through the
        // shared-user list.
        write.setChecked(true);
        TestSupport.idleUntil(() -> "W".equals(sharedUsers().getJSONArray("resultList").getJSONObject(0).getString("userPermission")));
    }

    @Test
    public void stopSharingRemovesTheUser() throws Exception {
        shareWithBo();
        Activity shareList = shareList();
        ListView rows = rows(shareList, 1);
        // On a user row this button stops sharing; the list must drop to no rows and the server
        // list must be empty.
        rows.getChildAt(0).findViewById(R.id.btnShareFriend).performClick();

        rows(shareList, 0);
        assertEquals(0, sharedUsers().getJSONArray("resultList").length());
    }

    @Test
    public void sharedUserRowOffersStopSharing() throws Exception {
        shareWithBo();
        Activity shareList = shareList();
        Button button = rows(shareList, 1).getChildAt(0).findViewById(R.id.btnShareFriend);
        assertEquals(shareList.getString(R.string.stop_share), button.getText().toString());
    }

    @Test
    public void userSharedWithSeesTheirWriteButCannotChangeIt() throws Exception {
        shareWithBo();
        // Write permission is granted on the server first, so bo's row arrives with W.
        TestSupport.call("PUT", "secure/share/permission", token, new JSONObject().put("coloocId", rexId)
                .put("id", boId).put("userPermission", "W").toString());
        FriendList bo = new Gson().fromJson(sharedUsers().getJSONArray("resultList").getJSONObject(0).toString(), FriendList.class);
        bo.setReceiverType(2);
        // Preferences now hold bo's id and token, so the screen is seen from bo's side.
        prefs.setUserId(boId);
        prefs.setColoocAccessToken(TestSupport.logIn("bo@example.com", "secret2").json().getString("access_token"));

        // Seen as a SHARED user, bo's row shows the switch checked for W but disabled.
        Switch write = rows(shareList(rexId, "SHARED", "spara", bo), 1).getChildAt(0).findViewById(R.id.swAdminPrivilages);
        assertTrue(write.isChecked());
        assertFalse(write.isEnabled());
    }

    @Test
    public void twoSmsReceiversRemovedOneAfterTheOtherAreBothGone() throws Exception {
        // Two SMS receivers are stored on the server before the list opens.
        TestSupport.call("POST", "secure/sms/" + rexId, token, new JSONObject().put("subscribers", new JSONArray()
                .put(new JSONObject().put("name", "Eva").put("mobile", "+46701112233"))
                .put(new JSONObject().put("name", "Per").put("mobile", "+46701112244"))).toString());
        Activity shareList = shareList();
        ListView rows = rows(shareList, 2);
        rows.getChildAt(0).findViewById(R.id.btnShareFriend).performClick();
        // The second row's button is clicked straight after the first, without waiting; both
        // receivers must still be removed and the list must reach zero rows.
        rows.getChildAt(1).findViewById(R.id.btnShareFriend).performClick();

        rows(shareList, 0);
    }

    @Test
    public void trackerWithoutCategoryIsShownWithoutIcon() throws Exception {
        // Bag is created with a null category and the share list is built for it directly; its
        // tracker image must stay empty.
        String bagId = TestSupport.ownTracker(token, "861585040112201", "Bag", null);
        Activity shareList = shareList(bagId, "OWNER", "gl500");
        assertNull(((ImageView) shareList.findViewById(R.id.trackerImageView)).getDrawable());
    }

    /**
     * From the share list: SMS, enter a number (each sheet opens on a first tap), then Eva with
     * this number added; the SMS receiver screen.
     */
    private Activity addSmsReceiver(String number) throws Exception {
        Activity shareList = shareList();
        // Each tap is followed by a one-second clock advance before the next tap; the sequence
        // ends with the SMS receiver screen started.
        for (int sheetItem : new int[] {R.id.tvSms, R.id.tvSms, R.id.tvEnterNumber, R.id.tvEnterNumber}) {
            shareList.findViewById(sheetItem).performClick();
            TestSupport.advance(1000);
        }
        Activity add = TestSupport.follow(shareList);
        TestSupport.type(add, R.id.etFirstNme, "Eva");
        TestSupport.type(add, R.id.etMobileNumber, number);
        // Returns after the add click; callers check either the next screen or the error snackbar.
        add.findViewById(R.id.btnAdd).performClick();
        return add;
    }

    @Test
    public void smsReceiverIsAddedAndRemoved() throws Exception {
        Activity add = addSmsReceiver("+46701112233");

        // A valid number leads back to the share list, where Eva's number appears as the single
        // row.
        Activity shareList = TestSupport.follow(add);
        ListView rows = rows(shareList, 1);
        assertEquals("+46701112233", TestSupport.text(shareList, R.id.tvMobile));
        rows.getChildAt(0).findViewById(R.id.btnShareFriend).performClick();

        rows(shareList, 0);
        // After removal, the server's SMS list is empty as well.
        assertEquals(0, sharedUsers().getJSONArray("resultSmsList").length());
    }

    @Test
    public void invalidPhoneNumberIsRefused() throws Exception {
        // A two-digit number is refused with the invalid phone number message.
        Activity add = addSmsReceiver("12");
        assertEquals(add.getString(R.string.invalid_phone_number), TestSupport.snackbar(add));
    }

    @Test
    public void deletedTrackerIsGoneFromMapAndList() throws Exception {
        ActivityController<ColoocHomeActivity> home = Robolectric.buildActivity(ColoocHomeActivity.class).setup();
        GoogleMap map = HomeTest.map(home.get());
        // Rex's marker is looked up on the home map before anything is deleted.
        HomeTest.marker(map, "Rex");
        ActivityController<? extends Activity> detail = TestSupport.trackerDetail(home);
        detail.get().findViewById(R.id.tvShareList).performClick();
        Activity shareList = TestSupport.follow(detail.get());
        // Detail is paused and stopped while the share list is in front, as on a device.
        detail.pause().stop();
        shareList.findViewById(R.id.tvDelete).performClick();
        // Confirms the delete in the alert dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(shareList.getString(R.string.delete_colooc_success), TestSupport.snackbar(shareList));
        // Two seconds after the success message, the share list must be finishing.
        TestSupport.advance(2000);
        assertTrue(shareList.isFinishing());
        // Detail restarts, back from it restarts home, and home must then reload an empty list.
        detail.restart().resume();
        detail.get().onBackPressed();
        home.restart().resume();

        ListView list = home.get().findViewById(R.id.lvColoocList);
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 0);
        // The clock is moved 30 seconds ahead before the map is polled for having no markers.
        TestSupport.advance(30_000);
        TestSupport.idleUntil(() -> map.getMarkers().isEmpty());
    }

    @Test
    public void trackerIsSwitchedOff() throws Exception {
        Activity detail = TestSupport.trackerDetail();
        Switch on = detail.findViewById(R.id.swTrackerOn);
        // Rex starts switched on; turning the switch off must mark the tracker disabled on the
        // server.
        assertTrue(on.isChecked());
        on.setChecked(false);
        TestSupport.idleUntil(() -> "disabled".equals(TestSupport.call("GET", "secure/trackers/info/" + rexId, token, null).json()
                        .getJSONArray("resultList").getJSONObject(0).getString("trackerStatusSeverity")));
    }

    @Test
    public void temperatureLimitsAreShownSetAndHandedOn() throws Exception {
        // Limits of -5 and 8 are set on the server first, so the temperature screen must show
        // them.
        TestSupport.call("PUT", "secure/trackers", token, new JSONObject().put("coloocId", rexId)
                .put("minTemperature", "-5").put("maxTemperature", "8").toString());
        ActivityController<? extends Activity> detail = TestSupport.trackerDetail(
                Robolectric.buildActivity(ColoocHomeActivity.class).setup());
        detail.get().findViewById(R.id.tvTemperature).performClick();
        Activity temperature = TestSupport.follow(detail.get());
        detail.pause().stop();
        assertEquals("-5", TestSupport.text(temperature, R.id.etMin));
        assertEquals("8", TestSupport.text(temperature, R.id.etMax));

        temperature.findViewById(R.id.etMax).performClick();
        // Tapping the max field opens a number-picker dialog; picker value 41 must show as 10 in
        // the max field after OK.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.npTemp)).setValue(41);
        picker.findViewById(R.id.btnOkay).performClick();
        assertEquals("10", TestSupport.text(temperature, R.id.etMax));
        temperature.findViewById(R.id.btnUpdate).performClick();

        // Updating closes the screen; the server must then hold max 10 and the unchanged min of
        // -5.
        TestSupport.idleUntil(temperature::isFinishing);
        JSONArray trackers = TestSupport.call("GET", "secure/trackers", token, null).json().getJSONArray("resultList");
        assertEquals(10, trackers.getJSONObject(0).getInt("maxTemperature"));
        assertEquals(-5, trackers.getJSONObject(0).getInt("minTemperature"));

        detail.restart().resume();
        // Detail is restarted and its temperature item clicked until the started intent carries
        // max 10, which shows that detail reloaded its data.
        TestSupport.idleUntil(() -> {
            detail.get().findViewById(R.id.tvTemperature).performClick();
            return "10".equals(TestSupport.nextStarted(detail.get()).getStringExtra("maxTemperature"));
        });
    }

    @Test
    public void renamedTrackerShowsInConfigurationAndDetail() throws Exception {
        ActivityController<? extends Activity> detail = TestSupport.trackerDetail(
                Robolectric.buildActivity(ColoocHomeActivity.class).setup());
        detail.get().findViewById(R.id.tvAdvanced).performClick();
        // Configuration is built from the intent detail started and must show the tracker's name
        // and use case.
        ActivityController<AdvancedConfigurationActivity> configuration =
                Robolectric.buildActivity(AdvancedConfigurationActivity.class, TestSupport.nextStarted(detail.get())).setup();
        detail.pause().stop();
        assertEquals("Rex", TestSupport.text(configuration.get(), R.id.tvNameValue));
        assertEquals("Dog", TestSupport.text(configuration.get(), R.id.tvUsecaseValue));

        configuration.get().findViewById(R.id.rlNameLayout).performClick();
        Intent toUpdate = TestSupport.nextStarted(configuration.get());
        configuration.pause().stop();
        // The update screen is built from the intent that the name row started.
        Activity update = Robolectric.buildActivity(UpdateColoocActivity.class, toUpdate).setup().get();
        TestSupport.type(update, R.id.etColoocName, "Rexy");
        update.findViewById(R.id.btnAdd).performClick();
        // The clock moves 100 ms on each poll until the update screen finishes after saving.
        TestSupport.idleUntil(() -> {
            TestSupport.advance(100);
            return update.isFinishing();
        });
        // Restarted configuration must show the new name, which is also checked on the server.
        configuration.restart().resume();

        assertEquals("Rexy", TestSupport.text(configuration.get(), R.id.tvNameValue));
        assertEquals("Rexy", TestSupport.call("GET", "secure/trackers", token, null).json()
                .getJSONArray("resultList").getJSONObject(0).getString("coloocName"));

        configuration.get().onBackPressed();
        detail.restart().resume();
        // Detail must reload the new name and pass it on to configuration.
        TestSupport.idleUntil(() -> TestSupport.text(detail.get(), R.id.tvSelectedColoocNamesh).equals("Rexy"));
        detail.get().findViewById(R.id.tvAdvanced).performClick();
        assertEquals("Rexy", TestSupport.nextStarted(detail.get()).getStringExtra("coloocName"));
    }

    @Test
    public void boatCategoryIsShownWhenEditing() throws Exception {
        // Category 13 must show as motorboat in the spinner, and the add button must be enabled.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), UpdateColoocActivity.class).putExtra("coloocId", "1")
                .putExtra("coloocName", "Boat").putExtra("coloocCategory", "13").putExtra("trackerType", "gl500");
        Activity update = Robolectric.buildActivity(UpdateColoocActivity.class, edit).setup().get();
        assertEquals(update.getString(R.string.motorboat), TestSupport.text(update, R.id.spCategory));
        assertTrue(update.findViewById(R.id.btnAdd).isEnabled());
    }
}
