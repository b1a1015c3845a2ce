package com.facebook.login;

import com.facebook.AccessToken;

/**
 * Stand-in for Facebook's login SDK: keeps the session of the last login.
 */
public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    private AccessToken accessToken;

    public static LoginManager getInstance() {
        return instance;
    }

    public void setAccessToken(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public void logOut() {
        accessToken = null;
    }
}
