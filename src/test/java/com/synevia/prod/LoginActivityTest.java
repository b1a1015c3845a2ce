package com.synevia.prod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;

import com.synevia.prod.utils.SharedPrefernceManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

public class LoginActivityTest extends AppTest {


    @Before
    public void startBackend() throws Exception {
        backend = TestSupport.startBackend();
        TestSupport.signUp("anna@example.com", "secret1");
    }

    /** Welcome, then log-in as anna@example.com with this password; the log-in screen. */
    static Activity logIn(String password) throws Exception {
        // This is static because SettingsActivityTest also calls it after a log-out, and it needs
        // a backend already running with this account.
        Activity welcome = Robolectric.buildActivity(WellcomeActivity.class).setup().get();
        welcome.findViewById(R.id.btnLogin).performClick();
        Activity login = TestSupport.follow(welcome);
        TestSupport.type(login, R.id.etSignInEmail, "anna@example.com");
        TestSupport.type(login, R.id.etSignPword, password);
        // Returns right after the click, so callers wait for the outcome themselves, through
        // follow or snackbar.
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
        // The expected id comes from a direct log-in call to the backend, so the stored id must
        // match what the server issues for this account.
        assertEquals(TestSupport.logIn("anna@example.com", "secret1").json().getString("user_id"), prefs.getUserId());
        // A 200 from a secured endpoint shows that the stored token works, not just that it is
        // present.
        assertEquals(200, TestSupport.call("POST", "secure/getUser", prefs.getColoocAccessToken(), "{}").code());
    }

    @Test
    public void deniedLocationIsAskedForOnceMore() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Creating the screen shows an explanation dialog first; dismissing it leads to the
        // permission request, which idleUntil waits for.
        Dialog first = ShadowDialog.getLatestDialog();
        first.dismiss();
        TestSupport.idleUntil(() -> shadowOf(login).getLastRequestedPermission() != null);
        PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
        // The test supplies the denial itself by calling the result callback with the recorded
        // request code and permissions.
        login.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});

        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(first, again);
        again.dismiss();
        // Waits for a request object different from the first one, which proves that a second
        // request was made.
        TestSupport.idleUntil(() -> shadowOf(login).getLastRequestedPermission() != asked);
        PermissionsRequest askedAgain = shadowOf(login).getLastRequestedPermission();
        login.onRequestPermissionsResult(askedAgain.requestCode, askedAgain.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // After the second denial no new dialog appears, so the screen stops asking.
        assertSame(again, ShadowDialog.getLatestDialog());
    }

    @Test
    public void wrongPasswordShowsWrongCredentials() throws Exception {
        Activity login = logIn("secret2");
        assertEquals(login.getString(R.string.error_wrong_credintial), TestSupport.snackbar(login));
    }
}
