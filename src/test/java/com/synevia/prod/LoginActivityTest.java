package com.synevia.prod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.synevia.prod.utils.SharedPrefernceManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginActivityTest extends AppTest {


    @Before
    public void startBackend() throws Exception {
        backend = TestSupport.startBackend();
        TestSupport.signUp("anna@example.com", "secret1");
    }

    /** Welcome, then log-in as anna@example.com with this password; the log-in screen. */
    static Activity logIn(String password) throws Exception {
        Activity welcome = Robolectric.buildActivity(WellcomeActivity.class).setup().get();
        welcome.findViewById(R.id.btnLogin).performClick();
        Activity login = TestSupport.follow(welcome);
        TestSupport.type(login, R.id.etSignInEmail, "anna@example.com");
        TestSupport.type(login, R.id.etSignPword, password);
        login.findViewById(R.id.btnSignTo).performClick();
        return login;
    }

    @Test
    public void logInStoresUserAndTokenAndOpensHome() throws Exception {
        Activity login = logIn("secret1");
        Activity home = TestSupport.follow(login);

        assertTrue(home instanceof ColoocHomeActivity);
        SharedPrefernceManager prefs = new SharedPrefernceManager(login);
        assertEquals("anna@example.com", prefs.getUserName());
        assertEquals("secret1", prefs.getPassword());
        assertEquals(TestSupport.logIn("anna@example.com", "secret1").json().getString("user_id"), prefs.getUserId());
        assertEquals(200, TestSupport.call("POST", "secure/getUser", prefs.getColoocAccessToken(), "{}").code());
    }

    @Test
    public void wrongPasswordShowsWrongCredentials() throws Exception {
        Activity login = logIn("secret2");
        assertEquals(login.getString(R.string.error_wrong_credintial), TestSupport.snackbar(login));
    }
}
