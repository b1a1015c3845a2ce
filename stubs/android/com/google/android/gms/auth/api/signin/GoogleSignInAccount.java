/* Stand-in for play-services-auth. */
package com.google.android.gms.auth.api.signin;

/**
 * The signed-in Google account, as its ID token.
 */
public class GoogleSignInAccount {

    private final String idToken;

    GoogleSignInAccount(String idToken) {
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }
}
