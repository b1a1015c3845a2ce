package com.synevia.prod;

import static org.junit.Assert.assertEquals;

import android.app.Activity;


import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class RequestPasswordActivityTest extends AppTest {


    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
        TestSupport.signUp("anna@example.com", "secret1");
    }

    /** Log-in, "forgot password", then a reset asked for this e-mail; the reset screen. */
    private Activity requestReset(String email) throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tvForgorPword).performClick();
        Activity reset = TestSupport.follow(login);
        TestSupport.type(reset, R.id.etPasswordMail, email);
        // Returns without waiting; the tests read the resulting snackbar, whose text depends on
        // the backend's answer.
        reset.findViewById(R.id.btnSendRequest).performClick();
        return reset;
    }

    @Test
    public void knownEmailGetsResetLink() throws Exception {
        Activity reset = requestReset("anna@example.com");
        assertEquals(reset.getString(R.string.reset_password_success), TestSupport.snackbar(reset));
    }

    @Test
    public void unknownEmailIsRefused() throws Exception {
        Activity reset = requestReset("bo@example.com");
        assertEquals(reset.getString(R.string.error_invalid_email), TestSupport.snackbar(reset));
    }
}
