package com.google.android.gms.auth.api.signin;

import android.content.Intent;

/**
 * Stand-in for play-services-auth: the intent that starts Google's sign-in screen.
 */
public class GoogleSignInClient {

    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }
}
