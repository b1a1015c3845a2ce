/* Stand-in for Facebook's login SDK. */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

/**
 * Facebook's login screen answers LOGIN_REQUEST_CODE with the "access_token" and "user_id" extras;
 * a cancelled screen answers RESULT_CANCELED.
 */
public class CallbackManager {

    public static final int LOGIN_REQUEST_CODE = 64206;

    private FacebookCallback<LoginResult> loginCallback;

    /**
     * In the Facebook SDK, CallbackManager is an interface and Factory.create returns an
     * implementation; in this stub it is a plain class.
     */
    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void registerLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE || loginCallback == null) {
            return false;
        }
        String token = data == null ? null : data.getStringExtra("access_token");
        if (resultCode == Activity.RESULT_CANCELED) {
            loginCallback.onCancel();
        } else if (token == null) {
            loginCallback.onError(new FacebookException("no access token"));
        } else {
            AccessToken accessToken = new AccessToken(token, data.getStringExtra("user_id"));
            loginCallback.onSuccess(new LoginResult(accessToken));
        }
        return true;
    }
}
