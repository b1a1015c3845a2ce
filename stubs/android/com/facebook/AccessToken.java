/* Stand-in for Facebook's login SDK. */
package com.facebook;

/**
 * The token that Facebook's login screen gave for a user.
 */
public class AccessToken {

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
