/*
 * Each test runs against a fresh backend with anna already logged in, and a settings screen is
 * built before each test. The token is kept so tests can query or change the user on the server
 * directly. clickRow clicks a settings row and returns the intent it started, so tests check rows
 * by index: 0 is my account, 1 activation, 2 a view intent, 3 terms, 4 privacy and 5 log-out.
 * Results that arrive asynchronously are polled with idleUntil rather than asserted once.
 */
package com.synevia.prod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.synevia.prod.utils.SharedPrefernceManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Settings, its rows, my account and log-out, for a logged-in user.
 */
public class SettingsActivityTest extends AppTest {

    /**
     * Access token from the log-in in setUp, used for direct backend calls.
     */
    private String token;
    /**
     * The log-out test reassigns this to the settings screen opened from home, so that clickRow
     * acts on that instance.
     */
    private Activity settings;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.startBackend();
        token = TestSupport.loggedIn("anna@example.com", "secret1");
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private Intent clickRow(int position) throws Exception {
        ListView rows = settings.findViewById(R.id.lvSetting);
        // performItemClick needs a row view, and the list is never laid out here, so the view is
        // made from the adapter; the position also serves as the id.
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        return TestSupport.nextStarted(settings);
    }

    @Test
    public void showsUserAndVersionAndOpensEachRow() throws Exception {
        // The name arrives from the backend after creation, so the test polls for it before
        // checking the initials, AB for Anna Berg.
        TestSupport.idleUntil(() -> TestSupport.text(settings, R.id.tvName).equals("Anna Berg"));
        assertEquals("AB", TestSupport.text(settings, R.id.tvInitials));
        assertTrue(TestSupport.text(settings, R.id.tvVersion).endsWith(" 1.0 - build 1"));

        assertEquals(MyAccountActivity.class.getName(), clickRow(0).getComponent().getClassName());
        assertEquals(ActivationActivity.class.getName(), clickRow(1).getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, clickRow(2).getAction());
        Intent terms = clickRow(3);
        assertEquals(ColoocBrowsingAactivity.class.getName(), terms.getComponent().getClassName());
        assertTrue(terms.getData().toString().contains("terms"));
        assertTrue(clickRow(4).getData().toString().contains("privacy"));
    }

    @Test
    public void emptyFirstNameShowsTheLastNameInitial() throws Exception {
        // The first name is blanked on the server before a new settings screen is built, so the
        // shown name starts with a space and the initials come only from Berg.
        TestSupport.call("POST", "secure/updateUser", token, "{\"firstName\":\"\"}");
        Activity renamed = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TestSupport.idleUntil(() -> TestSupport.text(renamed, R.id.tvName).equals(" Berg"));
        assertEquals("B", TestSupport.text(renamed, R.id.tvInitials));
    }

    @Test
    public void myAccountShowsAndSavesTheUser() throws Exception {
        // The account screen is built from the intent that row 0 starts, as the app would open it.
        Activity account = Robolectric.buildActivity(MyAccountActivity.class, clickRow(0)).setup().get();
        TestSupport.idleUntil(() -> TestSupport.text(account, R.id.etFirst).equals("Anna"));
        assertEquals("anna@example.com", TestSupport.text(account, R.id.etUserName));
        TestSupport.type(account, R.id.etFirst, "Annie");
        account.findViewById(R.id.btnSaveUser).performClick();

        assertEquals(account.getString(R.string.success_update), TestSupport.snackbar(account));
        // The saved name is read back from the server, not from the screen.
        assertEquals("Annie", TestSupport.call("POST", "secure/getUser", token, "{}").json()
                .getJSONObject("object").getString("firstName"));
    }

    @Test
    public void myAccountWithoutInternetSavesNothing() throws Exception {
        Activity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network the device counts as offline, so saving must stop at the
        // no-internet message.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        account.findViewById(R.id.btnSaveUser).performClick();
        assertEquals(account.getString(R.string.no_internet), TestSupport.snackbar(account));
    }

    @Test
    public void logOutFromHomeEndsTheSessionAndClosesItsScreens() throws Exception {
        ActivityController<ColoocHomeActivity> home = Robolectric.buildActivity(ColoocHomeActivity.class).setup();
        home.get().findViewById(R.id.ibSettings).performClick();
        settings = TestSupport.follow(home.get());
        // Home is paused and stopped, as it would be behind Settings, before the log-out row is
        // clicked.
        home.pause().stop();
        Intent welcome = clickRow(5);

        assertEquals(WellcomeActivity.class.getName(), welcome.getComponent().getClassName());
        SharedPrefernceManager prefs = new SharedPrefernceManager(settings);
        // Token, user name and password are already cleared locally right after the click.
        assertNull(prefs.getColoocAccessToken());
        assertNull(prefs.getUserName());
        assertNull(prefs.getPassword());
        // A 401 for the old token shows that the server ended the session.
        TestSupport.idleUntil(() -> TestSupport.call("POST", "secure/getUser", token, "{}").code() == 401);
        // the server's answer closes Settings and, with finishAffinity, Home below it
        TestSupport.idleUntil(settings::isFinishing);

        // After a fresh log-in, advance(0) runs the work due now; the new home must not be
        // finishing, so nothing left over from the log-out closes it.
        Activity nextHome = TestSupport.follow(LoginActivityTest.logIn("secret1"));
        TestSupport.advance(0);
        assertFalse(nextHome.isFinishing());
    }
}
