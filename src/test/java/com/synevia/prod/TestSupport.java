package com.synevia.prod;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.synevia.backend.BackendStub;
import com.synevia.prod.utils.ConfigURL;
import com.synevia.prod.utils.SharedPrefernceManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * What the tests share: the backend stand-in on the port that base_url names, and the main looper,
 * where Volley's answers and the app's delayed work arrive.
 */
final class TestSupport {

    static final Path BACKEND_DATA = Paths.get("stubs/backend/backend-data.json");

    private TestSupport() {
    }

    static BackendStub startBackend(Path data) throws IOException {
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.base_url)).getPort();
        return BackendStub.start(port, data);
    }

    static BackendStub startBackend() throws IOException {
        return startBackend(BACKEND_DATA);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void idleUntil(Condition condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Something a test waits for, which may ask the backend. */
    interface Condition {
        boolean holds() throws Exception;
    }

    /** An HTTP answer of the backend. */
    record Answer(int code, String body) {
        JSONObject json() throws JSONException {
            return new JSONObject(body);
        }
    }

    /** A call to the backend as another client would make it, to set up what a test needs. */
    static Answer call(String method, String path, String token, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(ConfigURL.BASE_URL + path).openConnection();
        connection.setRequestMethod(method);
        if (token != null) {
            connection.setRequestProperty("Authorization", token.startsWith("Basic ") ? token : "Bearer " + token);
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", body.startsWith("{") || body.startsWith("[")
                    ? "application/json" : "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = connection.getResponseCode();
        InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        String answer = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        connection.disconnect();
        return new Answer(code, answer);
    }

    /** Signs up a user with this e-mail and password; their id. */
    static String signUp(String email, String password) throws Exception {
        JSONObject user = new JSONObject().put("username", email).put("email", email).put("password", password)
                .put("firstName", "Anna").put("lastName", "Berg").put("phoneNumber", "+46701234567");
        return call("POST", "signup", null, user.toString()).json().getString("id");
    }

    /** The password grant, with the app's client; the token answer. */
    static Answer logIn(String email, String password) throws IOException {
        String client = "Basic " + RuntimeEnvironment.getApplication().getString(R.string.client_secret);
        return call("POST", "oauth/token", client, "grant_type=password&username=" + email + "&password=" + password);
    }

    /**
     * A signed-up, logged-in user, stored as LoginActivity stores one (id, credentials, token);
     * their access token.
     */
    static String loggedIn(String email, String password) throws Exception {
        signUp(email, password);
        JSONObject tokens = logIn(email, password).json();
        SharedPrefernceManager prefs = new SharedPrefernceManager(RuntimeEnvironment.getApplication());
        prefs.setUserId(tokens.getString("user_id"));
        prefs.setUserName(email);
        prefs.setPassword(password);
        prefs.setColoocAccessToken(tokens.getString("access_token"));
        return tokens.getString("access_token");
    }

    /** Activates the factory tracker with this IMEI and names it for the token's user; its id. */
    static String ownTracker(String token, String imei, String name, String category) throws Exception {
        String id = call("POST", "secure/trackers", token, new JSONObject().put("imei", imei).toString())
                .json().getJSONObject("object").getString("coloocId");
        call("PUT", "secure/trackers", token, new JSONObject().put("coloocId", id).put("name", name)
                .put("category", category).put("color", "1").toString());
        return id;
    }

    /** The screen that an activity starts next, once it has started one. */
    static Intent nextStarted(Activity activity) throws Exception {
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens the screen that an activity starts next, as the system would; its controller. */
    static ActivityController<? extends Activity> start(Activity activity) throws Exception {
        Intent intent = nextStarted(activity);
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Opens the screen that an activity starts next, as the system would. */
    static Activity follow(Activity activity) throws Exception {
        return start(activity).get();
    }

    /**
     * A tap on the row of the user's one tracker in Home's list: the tracker's detail screen, with
     * Home stopped below it.
     */
    static ActivityController<? extends Activity> trackerDetail(ActivityController<ColoocHomeActivity> home) throws Exception {
        ListView list = home.get().findViewById(R.id.lvColoocList);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ActivityController<? extends Activity> detail = start(home.get());
        home.pause().stop();
        return detail;
    }

    /** Home with the user's one tracker, then a tap on its row: the tracker's detail screen. */
    static Activity trackerDetail() throws Exception {
        return trackerDetail(Robolectric.buildActivity(ColoocHomeActivity.class).setup()).get();
    }

    /** The text of the snackbar an activity shows, once it shows one. */
    static String snackbar(Activity activity) throws Exception {
        idleUntil(() -> activity.findViewById(R.id.snackbar_text) != null);
        return ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Lets the app's clock run on by millis, running what falls due. */
    static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
