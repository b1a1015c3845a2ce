/*
 * Builds its headers on every send: the authorization set by the caller, the device's language,
 * the OS release and the app type. These replace any headers of the parent request.
 */
package com.synevia.prod.network;

import android.content.res.Resources;
import android.os.Build;
import android.support.v4.os.ConfigurationCompat;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.synevia.prod.utils.ColoocConstants;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * A JSON object request to the backend with the app's headers; the caller sets the authorization.
 */
public class SparaJsonRequest extends JsonObjectRequest {

    private String authorization;

    public SparaJsonRequest(int method, String url, JSONObject jsonRequest,
                            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    public void setAuthorization(String authorization) {
        this.authorization = authorization;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> map = new HashMap<String, String>();
        // Takes the first locale of the system configuration, not of the app's resources, so a
        // device set to French sends "fr".
        Locale locale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
        map.put("Authorization", authorization);
        map.put("Accept-Language", locale.getLanguage());
        // The release string follows "Android :" as is, with no space after the colon.
        map.put("User-Agent", "Android :" + Build.VERSION.RELEASE);
        map.put("x-app-type", ColoocConstants.APP_TYPE);
        return map;
    }
}
