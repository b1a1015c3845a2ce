/*
 * Drives the sign-up screen through Robolectric against a backend that is started before each
 * test, reaching the screen from the welcome screen and filling its form through TestSupport. Each
 * test checks its outcome both on screen and at the backend. A successful sign-up must store a
 * token that the backend accepts and the user id that the password grant returns. A taken e-mail
 * must show the exists message, and with no connectivity the account must never be created.
 */
package com.synevia.prod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.synevia.prod.utils.SharedPrefernceManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SignUpActivityTest extends AppTest {


    @Before
    public void startBackend() throws Exception {
        // Kept in the inherited backend field; it starts on the port that base_url names, with the
        // default data file.
        backend = TestSupport.startBackend();
    }

    /** Welcome, then sign-up with the form filled in. */
    private Activity filledSignUp(String email) throws Exception {
        // setup() takes the activity through create, start and resume; the click records an
        // intent, and follow builds the screen that intent names.
        Activity welcome = Robolectric.buildActivity(WellcomeActivity.class).setup().get();
        welcome.findViewById(R.id.btnSignUp).performClick();
        Activity signUp = TestSupport.follow(welcome);
        TestSupport.type(signUp, R.id.etFirstNme, "Anna");
        TestSupport.type(signUp, R.id.etSurname, "Berg");
        TestSupport.type(signUp, R.id.etPword, "secret1");
        TestSupport.type(signUp, R.id.etMobileNumber, "+46701234567");
        TestSupport.type(signUp, R.id.etEmail, email);
        return signUp;
    }

    @Test
    public void signUpStoresUserAndTokenAndOpensHome() throws Exception {
        // Without a domain ending the sign button stays disabled; retyping a full address enables
        // it, so the button follows the e-mail field as it changes.
        Activity signUp = filledSignUp("anna@example");
        assertFalse(signUp.findViewById(R.id.btnSign).isEnabled());
        TestSupport.type(signUp, R.id.etEmail, "anna@example.com");
        assertTrue(signUp.findViewById(R.id.btnSign).isEnabled());

        signUp.findViewById(R.id.btnSign).performClick();

        // nextStarted runs the main looper for up to ten seconds, until the backend's answer lets
        // the screen start Home.
        assertEquals(ColoocHomeActivity.class.getName(), TestSupport.nextStarted(signUp).getComponent().getClassName());
        SharedPrefernceManager prefs = new SharedPrefernceManager(signUp);
        // The stored token is proved good by using it on a secured call.
        JSONObject user = TestSupport.call("POST", "secure/getUser", prefs.getColoocAccessToken(), "{}").json();
        assertEquals("Anna", user.getJSONObject("object").getString("firstName"));
        // A fresh password grant with the form's credentials returns the user_id that the app
        // should have stored.
        assertEquals(TestSupport.logIn("anna@example.com", "secret1").json().getString("user_id"), prefs.getUserId());
    }

    @Test
    public void takenEmailShowsItExists() throws Exception {
        // The e-mail is registered first, with another password, so the form's sign-up collides
        // with it.
        TestSupport.signUp("anna@example.com", "other");
        Activity signUp = filledSignUp("anna@example.com");
        signUp.findViewById(R.id.btnSign).performClick();
        assertEquals(signUp.getString(R.string.error_email_exist), TestSupport.snackbar(signUp));
    }

    @Test
    public void withoutInternetNothingIsSent() throws Exception {
        Activity signUp = filledSignUp("anna@example.com");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network the app sees no connectivity.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        signUp.findViewById(R.id.btnSign).performClick();
        assertEquals("No internet connectivity", TestSupport.snackbar(signUp));
        // The password grant failing with 400 shows that the account was never created.
        assertEquals(400, TestSupport.logIn("anna@example.com", "secret1").code());
    }
}
