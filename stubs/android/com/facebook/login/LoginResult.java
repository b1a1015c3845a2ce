/* Stand-in for Facebook's login SDK. */
package com.facebook.login;

import com.facebook.AccessToken;

/**
 * A successful login.
 */
public class LoginResult {

    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
