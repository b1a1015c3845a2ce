/* Stand-in for play-services-auth. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

/**
 * The intent that starts Google's sign-in screen.
 */
public class GoogleSignInClient {

    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }
}
