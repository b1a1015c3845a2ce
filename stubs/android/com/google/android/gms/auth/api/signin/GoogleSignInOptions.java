/* Stand-in for play-services-auth (a sign-in service, not served here). */
package com.google.android.gms.auth.api.signin;

/**
 * What the app asks Google sign-in for.
 */
public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    private GoogleSignInOptions() {
    }

    /** What is asked for is dropped: the sign-in screen's answer does not depend on it. */
    public static final class Builder {

        public Builder(GoogleSignInOptions options) {
        }

        public Builder requestEmail() {
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
