/*
 * Registers the device's Firebase messaging token with the server by sending one JSON POST,
 * holding the stored user id and the token, through the shared Volley queue. The constructor binds
 * a SharedPrefernceManager to the given context. fcmTokenRequest reads the user id from it when
 * the body is built, but reads the access token only later, when Volley asks for headers. The
 * outcome is only logged: nothing is retried, and nothing is reported back to the caller.
 */
package com.synevia.prod.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.os.ConfigurationCompat;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.synevia.prod.MyVolley;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FCMService {
    private Context cotext;
    private SharedPrefernceManager sharedPrefernceManager;
    public FCMService(Context contxt) {
        this.cotext=contxt;
        sharedPrefernceManager=new SharedPrefernceManager(contxt);
    }

    public void fcmTokenRequest() {

        RequestQueue queue = MyVolley.getRequestQueue();

        JSONObject jsonObject= new JSONObject();
        // The token can be null before Firebase has created one, and JSONObject.put with a null
        // value drops the stringParam key from the body.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
         try {
             jsonObject.put("longParam",sharedPrefernceManager.getUserId());
             jsonObject.put("stringParam",refreshedToken);
         } catch (JSONException e) {
             e.printStackTrace();
         }

        // Captured by the anonymous request below, which is why it must be final. getBody sends it
        // as UTF-8.
        final String mRequestBody = jsonObject.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ConfigURL.FCM_TOKEN, fcmTokenRequestSuccessListener(),
                fcmTokenRequestErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Uses the device-wide configuration rather than the app's, and sends only the
                // language of the first locale, such as "en".
                Locale locale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
                params.put("Authorization", "Bearer " + sharedPrefernceManager.getColoocAccessToken());
                params.put("Accept-Language",locale.getLanguage());
                params.put("User-Agent","Android :" + Build.VERSION.RELEASE);
                params.put("x-app-type", "cpod");
                return params;
            }
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", mRequestBody, "utf-8");
                    return null;
                }
            }
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String responseString = "";
                if (response != null) {
                    try {
                        responseString = new String(response.data,
                                HttpHeaderParser.parseCharset(response.headers));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                return Response.success(responseString, HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        // Queuing returns at once, and one of the two listeners below runs once the server answers
        // or the request fails.
        queue.add(stringRequest);
    }

    private Response.ErrorListener fcmTokenRequestErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.i("fcm error", error.toString());

            }
        };
    }

    private Response.Listener<String> fcmTokenRequestSuccessListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i("fcm success", s.toString());
            }
        };
    }
}
