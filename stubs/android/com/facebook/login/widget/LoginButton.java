/* Stand-in for Facebook's login SDK. */
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

import java.util.List;

/**
 * A click opens Facebook's login screen for a result, which the activity hands to its
 * CallbackManager.
 */
public class LoginButton extends Button implements View.OnClickListener {

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Facebook");
        setOnClickListener(this);
    }

    /** The permissions are dropped: the login screen's answer does not depend on them. */
    public void setReadPermissions(List<String> permissions) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerLoginCallback(callback);
    }

    @Override
    public void onClick(View v) {
        Intent login = new Intent("com.facebook.LOGIN");
        ((Activity) getContext()).startActivityForResult(login, CallbackManager.LOGIN_REQUEST_CODE);
    }
}
