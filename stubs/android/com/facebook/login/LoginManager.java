/* Stand-in for Facebook's login SDK. */
package com.facebook.login;

/**
 * It keeps no session of its own, so there is none to end.
 */
public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void logOut() {
    }
}
