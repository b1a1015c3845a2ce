/*
 * Signs in with Google and Facebook from the welcome screen, or from the log-in screen, by
 * clicking a provider button and feeding the started intent back with RESULT_OK and the provider's
 * data. An account the backend does not know leads to SocialUpdateActivity to complete the
 * profile, while a known one goes straight to Home. Results are checked at the backend with the
 * access token that the app stored in SharedPrefernceManager. One test stops the backend before
 * the profile submit to reach the error path.
 */
package com.synevia.prod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.synevia.prod.utils.SharedPrefernceManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Google and Facebook sign-in from the welcome screen, the providers' screens answering as they
 * would.
 */
public class SocialLoginTest extends AppTest {

    /**
     * The screen whose buttons signIn clicks; one test swaps in the log-in screen.
     */
    private Activity welcome;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
        welcome = Robolectric.buildActivity(WellcomeActivity.class).setup().get();
    }

    /** Clicks a sign-in button; the provider's screen answers with data. */
    private void signIn(int button, Intent answer) {
        welcome.findViewById(button).performClick();
        // The intent the click started is answered as that request's result, so the activity's
        // result handling runs.
        shadowOf(welcome).receiveResult(shadowOf(welcome).getNextStartedActivity(), Activity.RESULT_OK, answer);
    }

    @Test
    public void newGoogleAccountCompletesProfileThenOpensHome() throws Exception {
        // Claims for the ID token: subject, e-mail and names.
        String claims = new JSONObject().put("sub", "g-1").put("email", "anna@example.com")
                .put("given_name", "Anna").put("family_name", "Berg").toString();
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        // Builds a three-part token shape with unpadded URL-safe Base64 for the header and claims,
        // and a fixed third part.
        String idToken = base64.encodeToString("{\"alg\":\"RS256\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".c2ln";
        signIn(R.id.googleSignInButton, new Intent().putExtra("idToken", idToken));

        Activity profile = TestSupport.follow(welcome);
        // An unknown Google account leads to the profile screen, which is prefilled with the
        // e-mail from the claims.
        assertEquals(SocialUpdateActivity.class, profile.getClass());
        assertEquals("anna@example.com", TestSupport.text(profile, R.id.etEmail));
        // Only the mobile number is typed before submitting.
        TestSupport.type(profile, R.id.etMobileNumber, "+46701234567");
        profile.findViewById(R.id.btnSign).performClick();

        assertEquals(ColoocHomeActivity.class.getName(), TestSupport.nextStarted(profile).getComponent().getClassName());
        String token = new SharedPrefernceManager(welcome).getColoocAccessToken();
        JSONObject user = TestSupport.call("POST", "secure/getUser", token, "{}").json().getJSONObject("object");
        // The phone number stored at the backend shows that the profile update reached it.
        assertEquals("+46701234567", user.getString("phoneNumber"));
    }

    @Test
    public void knownFacebookAccountOpensHome() throws Exception {
        // Registers this Facebook token with the backend first, as another client would, so that
        // the sign-in finds a known account.
        TestSupport.call("POST", "social", null, "{\"code\":\"fb-token\",\"authProvider\":\"facebook\"}");
        signIn(R.id.loginFacebookButton, new Intent().putExtra("access_token", "fb-token").putExtra("user_id", "10"));

        assertEquals(ColoocHomeActivity.class.getName(), TestSupport.nextStarted(welcome).getComponent().getClassName());
        String token = new SharedPrefernceManager(welcome).getColoocAccessToken();
        assertEquals(200, TestSupport.call("POST", "secure/getUser", token, "{}").code());
    }

    @Test
    public void failedProfileUpdateShowsAMessage() throws Exception {
        // This token is not registered, so the app opens the profile screen.
        signIn(R.id.loginFacebookButton, new Intent().putExtra("access_token", "fb-new").putExtra("user_id", "11"));
        Activity profile = TestSupport.follow(welcome);
        TestSupport.type(profile, R.id.etFirstNme, "Anna");
        TestSupport.type(profile, R.id.etSurname, "Berg");
        TestSupport.type(profile, R.id.etEmail, "anna@example.com");
        TestSupport.type(profile, R.id.etMobileNumber, "+46701234567");
        // Stopping the backend makes the submit's request fail; the field is nulled so it no
        // longer refers to the stopped backend.
        backend.stop();
        backend = null;
        profile.findViewById(R.id.btnSign).performClick();
        assertEquals(profile.getString(R.string.error_server_side), TestSupport.snackbar(profile));
    }

    @Test
    public void facebookOnTheLogInScreenStoresNoCredentials() throws Exception {
        welcome.findViewById(R.id.btnLogin).performClick();
        // welcome now holds the log-in screen, so signIn clicks its Facebook button.
        welcome = TestSupport.follow(welcome);
        signIn(R.id.loginFacebookButton, new Intent().putExtra("access_token", "fb-token").putExtra("user_id", "10"));

        assertEquals(ColoocHomeActivity.class.getName(), TestSupport.nextStarted(welcome).getComponent().getClassName());
        SharedPrefernceManager prefs = new SharedPrefernceManager(welcome);
        // The login type is recorded as facebook, and no password is kept.
        assertEquals("facebook", prefs.getLoginType());
        assertNull(prefs.getPassword());
    }
}
