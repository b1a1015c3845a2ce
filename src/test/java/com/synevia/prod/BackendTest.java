package com.synevia.prod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.synevia.prod.model.ColoocInfo;
import com.synevia.prod.model.Friend;
import com.synevia.prod.model.ResultList;
import com.synevia.prod.network.SparaJsonRequest;
import com.synevia.prod.utils.ApiManager;
import com.synevia.prod.utils.ConfigURL;
import com.synevia.prod.utils.SharedPrefernceManager;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The backend stand-in, through the app's own request code: accounts, trackers, sharing,
 * geofences, and their refusals.
 */
public class BackendTest extends AppTest {

    private static final String IMEI = "356938035643801";

    private Application app;
    private SharedPrefernceManager prefs;
    private ApiManager api;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
        app = RuntimeEnvironment.getApplication();
        prefs = new SharedPrefernceManager(app);
        api = ApiManager.getInstance(app);
    }

    @Test
    public void signUpThenSilentLoginStoresUserAndFreshToken() throws Exception {
        String id = TestSupport.signUp("anna@example.com", "secret1");
        TestSupport.Answer again = TestSupport.call("POST", "signup", null,
                new JSONObject().put("username", "anna@example.com").put("email", "anna@example.com")
                        .put("password", "other").toString());
        assertEquals(-1, again.json().getInt("statusCode"));

        prefs.setUserName("anna@example.com");
        prefs.setPassword("secret1");
        new LoginController(app).createLoginRequest();
        TestSupport.idleUntil(() -> prefs.getColoocAccessToken() != null);

        assertEquals(id, prefs.getUserId());
        JSONObject user = TestSupport.call("POST", "secure/getUser", prefs.getColoocAccessToken(), "{}").json();
        assertEquals("anna@example.com", user.getJSONObject("object").getString("signUpEmail"));
    }

    @Test
    public void wrongPasswordAndUnknownTokenAreRefused() throws Exception {
        TestSupport.signUp("anna@example.com", "secret1");
        TestSupport.Answer wrong = TestSupport.logIn("anna@example.com", "secret2");
        assertEquals(400, wrong.code());
        assertEquals("invalid_grant", wrong.json().getString("error"));

        prefs.setColoocAccessToken("not-a-token");
        assertTrue(TestSupport.<JSONObject>error((ok, err) -> api.getTracker("4097", ok, err, app)) instanceof AuthFailureError);
    }

    @Test
    public void activatedTrackerIsListedAndTakesUpdateRequests() throws Exception {
        TestSupport.loggedIn("anna@example.com", "secret1");
        JSONObject found = TestSupport.answer((ok, err) -> api.getTrackerMacAddress(IMEI, ok, err, app));
        String id = found.getJSONObject("object").getString("coloocId");
        TestSupport.<JSONObject>answer((ok, err) -> api.activateTracker(IMEI, ok, err, app));
        TestSupport.call("PUT", "secure/trackers", prefs.getColoocAccessToken(), new JSONObject()
                .put("coloocId", id).put("name", "Rex").put("category", "3").put("color", "1").toString());

        String updated = TestSupport.answer((ok, err) -> api.requestTrackerUpdate(id, ok, err, app));
        assertEquals("update", new JSONObject(updated).getJSONObject("object").getString("trackerStatusSeverity"));

        JSONObject listed = TestSupport.answer((ok, err) -> api.getTracker(id, ok, err, app));
        ResultList tracker = new Gson().fromJson(listed.toString(), ColoocInfo.class).getResultList().get(0);
        assertEquals("Rex", tracker.getColoocName());
        assertEquals("OWNER", tracker.getUserType());
        assertEquals("update", tracker.getTrackerStatusSeverity());
    }

    @Test
    public void ownerSharesWithUserAndSmsReceivers() throws Exception {
        TestSupport.signUp("bo@example.com", "secret2");
        String friendId = TestSupport.logIn("bo@example.com", "secret2").json().getString("user_id");
        String token = TestSupport.loggedIn("anna@example.com", "secret1");
        String id = TestSupport.ownTracker(token, IMEI, "Rex", "3");
        TestSupport.call("POST", "secure/shareOwnColooc", token,
                new JSONObject().put("sharerId", friendId).put("coloocId", id).toString());

        TestSupport.<JSONObject>answer((ok, err) -> api.updateAdminPrivilleadges(id, friendId, "W", ok, err, app));
        JSONObject receiverBody = new JSONObject().put("name", "Eva").put("mobile", "+46701112233");
        JSONObject added = TestSupport.answer((ok, err) -> api.addSmsReceiver(id, ok, err, app, receiverBody));
        assertEquals("SUCCESS", added.getString("status"));

        JSONObject shared = TestSupport.answer((ok, err) -> api.sharedUserListRequest(id, prefs.getUserId(), ok, err, app));
        Friend friend = new Gson().fromJson(shared.toString(), Friend.class);
        assertEquals(1, friend.getResultList().get(0).getShared());
        assertEquals("W", friend.getResultList().get(0).getUserPermission());
        assertEquals("Eva", friend.getResultSmsList().get(0).getName());

        String receiver = String.valueOf(friend.getResultSmsList().get(0).getId());
        JSONObject removed = TestSupport.answer((ok, err) -> api.removeSmsReceiver(receiver, ok, err, app));
        assertEquals("0", removed.getString("status"));
    }

    @Test
    public void ninthGeofenceIsRefused() throws Exception {
        String token = TestSupport.loggedIn("anna@example.com", "secret1");
        String id = TestSupport.ownTracker(token, IMEI, "Rex", "3");
        String url = ConfigURL.GEOFENCE_ADD.replace("{:id}", id);
        String status = null;
        for (int i = 1; i <= 9; i++) {
            JSONObject fence = new JSONObject().put("coloocId", id).put("name", "Fence " + i).put("active", false)
                    .put("notification", false).put("geofenceType", "S").put("zoomLevel", 15.0)
                    .put("coordinates", new JSONArray().put(new JSONObject().put("radius", "100")
                            .put("latitude", "59.33").put("longitude", "18.06").put("orderNumber", "0")));
            JSONObject answer = TestSupport.answer((ok, err) -> {
                SparaJsonRequest request = new SparaJsonRequest(Request.Method.POST, url, fence, ok, err);
                request.setAuthorization("Bearer " + token);
                MyVolley.getRequestQueue().add(request);
            });
            status = answer.getString("status");
            if (i < 9) {
                assertEquals("0", status);
            }
        }
        assertEquals("-16", status);
        JSONObject listed = TestSupport.call("GET", "secure/trackers/" + id + "/geofences", token, null).json();
        assertEquals(8, listed.getJSONArray("resultList").length());
    }

    @Test
    public void backgroundServiceIsReported() throws Exception {
        TestSupport.loggedIn("anna@example.com", "secret1");
        JSONObject answer = TestSupport.answer((ok, err) -> api.sendServiceStatus(ok, err, app));
        assertEquals("0", answer.getString("status"));
    }
}
