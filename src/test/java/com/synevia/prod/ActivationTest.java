/*
 * Drives the tracker activation flow end to end against a backend started for each test. An IMEI
 * typed on the activation screen opens a naming screen, whose name and picker choices are sent to
 * the backend. Results are checked on the home map and list or by listing the trackers straight
 * from the backend. Each test starts with one user logged in, and refusals are checked through the
 * snackbar text.
 */
package com.synevia.prod;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.synevia.prod.model.ResultList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Adding a tracker: its IMEI on the activation screen, then its name, category and colour.
 */
public class ActivationTest extends AppTest {

    private static final String SPARA_IMEI = "356938035643801";
    private static final String GL500_IMEI = "861585040112201";

    private String token;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
        // The token is kept for direct backend calls that check what the screens saved.
        token = TestSupport.loggedIn("anna@example.com", "secret1");
    }

    /** The activation screen with this IMEI sent; the screen it opens, once it opens one. */
    private Activity activate(Activity activation, String imei) throws Exception {
        TestSupport.type(activation, R.id.etImei, imei);
        activation.findViewById(R.id.btnActivate).performClick();
        return TestSupport.follow(activation);
    }

    /** Opens a picker of the naming screen and picks its row at position. */
    private static void pick(Activity update, int picker, int position) {
        update.findViewById(picker).performClick();
        // The picker opens as a dialog, and the category and colour pickers both put their rows in
        // a list with this same id.
        ListView rows = ShadowDialog.getLatestDialog().findViewById(R.id.lvCategory);
        // A row view is built from the adapter so the click does not need a laid-out list; the
        // position is also passed as the row id.
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
    }

    private static Activity activationScreen() {
        return Robolectric.buildActivity(ActivationActivity.class).setup().get();
    }

    @Test
    public void addedTrackerIsNamedAndShownOnMapAndList() throws Exception {
        ActivityController<ColoocHomeActivity> home = Robolectric.buildActivity(ColoocHomeActivity.class).setup();
        GoogleMap map = HomeTest.map(home.get());
        Activity activation = TestSupport.follow(home.get());
        // Home is paused and stopped while the activation screens are in front, so that restarting
        // it below matches a return from them.
        home.pause().stop();

        Activity update = activate(activation, SPARA_IMEI);
        assertEquals("IMEI: " + SPARA_IMEI, TestSupport.text(update, R.id.tvImei));
        TestSupport.type(update, R.id.etColoocName, "Rex");
        // For this tracker type, position 2 is saved as category 3, as the list row check at the
        // end shows.
        pick(update, R.id.spCategory, 2);
        update.findViewById(R.id.btnAdd).performClick();
        assertEquals(update.getString(R.string.use_case_update_msg), TestSupport.snackbar(update));
        // Time is advanced so the naming screen can finish itself after its success message.
        TestSupport.advance(1000);
        TestSupport.idleUntil(update::isFinishing);
        home.restart().resume();

        HomeTest.marker(map, "Rex");
        ListView list = home.get().findViewById(R.id.lvColoocList);
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        ResultList row = (ResultList) list.getAdapter().getItem(0);
        assertEquals("Rex", row.getColoocName());
        assertEquals("3", row.getColoocCategory());
    }

    @Test
    public void unknownImeiIsRefused() throws Exception {
        Activity activation = activationScreen();
        // An IMEI the backend does not know gets the common error on the activation screen itself.
        TestSupport.type(activation, R.id.etImei, "123456789012345");
        activation.findViewById(R.id.btnActivate).performClick();
        assertEquals(activation.getString(R.string.error_common), TestSupport.snackbar(activation));
    }

    @Test
    public void someoneElsesTrackerIsRefusedWhenNamed() throws Exception {
        TestSupport.signUp("bo@example.com", "secret2");
        String boToken = TestSupport.logIn("bo@example.com", "secret2").json().getString("access_token");
        // A second user already owns this tracker, so activation still opens the naming screen but
        // saving there is refused.
        TestSupport.ownTracker(boToken, SPARA_IMEI, "Kayak", "9");

        Activity update = activate(activationScreen(), SPARA_IMEI);
        TestSupport.type(update, R.id.etColoocName, "Rex");
        pick(update, R.id.spCategory, 2);
        update.findViewById(R.id.btnAdd).performClick();
        assertEquals(update.getString(R.string.error_colooc_exist), TestSupport.snackbar(update));
    }

    @Test
    public void pickersOfferTheTrackerTypesCategoriesAndTheColours() throws Exception {
        Activity update = activate(activationScreen(), GL500_IMEI);
        update.findViewById(R.id.spCategory).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // For this tracker type the category picker offers seven rows.
        assertEquals(7, ((ListView) picker.findViewById(R.id.lvCategory)).getAdapter().getCount());
        picker.dismiss();
        // Position 2 here is sailboat, which the backend stores as category 14, while the same
        // position for the other tracker type became 3.
        pick(update, R.id.spCategory, 2);
        assertEquals(update.getString(R.string.sailboat), TestSupport.text(update, R.id.spCategory));
        // The colour picker's position 2 is stored as colour 3.
        pick(update, R.id.spColor, 2);
        assertEquals(update.getString(R.string.hav), TestSupport.text(update, R.id.spColor));

        TestSupport.type(update, R.id.etColoocName, "Boat");
        update.findViewById(R.id.btnAdd).performClick();
        // The snackbar's text is ignored; reading it lets the save's answer arrive before the
        // backend is queried.
        TestSupport.snackbar(update);
        JSONObject boat = TestSupport.call("GET", "secure/trackers", token, null).json()
                .getJSONArray("resultList").getJSONObject(0);
        assertEquals("14", boat.getString("coloocCategory"));
        assertEquals("3", boat.getString("coloocColor"));
    }
}
