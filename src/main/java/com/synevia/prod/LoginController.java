/*
 * Repeats the email-and-password login in the background from values held in
 * SharedPrefernceManager, with no screen involved. createLoginRequest sends a password grant built
 * from getUserName and getPassword. Its success listener saves the user id and optional
 * colooc_count and, if a refresh token came back, chains a refresh_token grant to the same
 * endpoint. The access_token from that second response is written with setColoocAccessToken.
 * Failures at either step are only logged, so the caller gets no result back.
 */
package com.synevia.prod;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.synevia.prod.network.ColoocJsonObjectRequest;
import com.synevia.prod.utils.AppHelper;
import com.synevia.prod.utils.ConfigURL;
import com.synevia.prod.utils.SharedPrefernceManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginController {
    /**
     * Used to read R.string.client_secret for each request's Basic header and, once, to create the
     * preference manager.
     */
    private final Context context;
    private SharedPrefernceManager mPrefernceManager;

    public LoginController(Context context){
        this.context=context;
        mPrefernceManager=new SharedPrefernceManager(context);
    }
    /**
     * this method make login request on created payload json
     *
     */
    public void createLoginRequest() {
        // Same form fields, header and content type as the email login in LoginActivity, but the
        // username and password come from getUserName and getPassword instead of input fields.
        RequestQueue requestQueue = MyVolley.getRequestQueue();
        HashMap<String, String> payLoad = new HashMap<String, String>();
        payLoad.put("grant_type","password");
        payLoad.put("username", mPrefernceManager.getUserName());
        payLoad.put("password", mPrefernceManager.getPassword());

        ColoocJsonObjectRequest request = new ColoocJsonObjectRequest(Request.Method.POST,
                ConfigURL.CREDINTIAL, payLoad, loginRequestSuccessLisnter(),
                loginRequestErrorListener());
        request.setAuthorization(AppHelper.getBasicOAuthHeader(context.getString(R.string.client_secret)));
        request.setContentType("application/x-www-form-urlencoded");
        requestQueue.add(request);
    }
    /**
     * this method is a error listener of login request
     */
    private Response.ErrorListener loginRequestErrorListener() {
        // Failures of the first step are only logged, and the chain stops here.
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Errror--->", "Error");
                if (error != null) {
                    Log.d("Errror--->", error.toString());
                }
            }
        };
    }
    /**
     * this method is a response listener for login request
     */
    private Response.Listener<JSONObject> loginRequestSuccessLisnter() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("LOgin -->", "response received");
                // refreshToken stays null unless getString succeeds, and the chain continues
                // whenever it was read, even if reading user_id then throws. Example:
                // {"refresh_token":"r"} with no user_id logs the exception and still sends the
                // second request with "r". A response with no refresh_token stops here.
                String refreshToken=null;
                if (response != null) {
                    try {
                        refreshToken=response.getString("refresh_token");
                        mPrefernceManager.setUserId(response.getString("user_id"));
                        if(response.has("colooc_count")) {
                            int count = response.getInt("colooc_count");
                            mPrefernceManager.setColoocCount(count);
                        }
                    }catch (JSONException je) {
                        Log.e("Auto Login",je.toString());
                        }
                }
                if (refreshToken != null) {
                    createAccessTockenRequest(refreshToken);
                }
            }
        };
    }
    /**
     * method to make access token request
     *
     * @param refreshToken
     */
    private void createAccessTockenRequest(String refreshToken) {
        // Second step: exchanges the refresh token for an access token with
        // grant_type=refresh_token at the same endpoint and with the same Basic header.
        RequestQueue requestQueue = MyVolley.getRequestQueue();
        HashMap<String, String> payLoad = new HashMap<String, String>();
        payLoad.put("grant_type", "refresh_token");
        payLoad.put("refresh_token",refreshToken);
        ColoocJsonObjectRequest request = new ColoocJsonObjectRequest(Request.Method.POST,
                ConfigURL.CREDINTIAL, payLoad, accessTockenRequestSuccessLisnter(),
                accessTockenRequestErrorListener());
        request.setAuthorization(AppHelper.getBasicOAuthHeader(context.getString(R.string.client_secret)));
        request.setContentType("application/x-www-form-urlencoded");
        requestQueue.add(request);
    }
    /**
     * method to make error response listener of access token request
     */
    private Response.ErrorListener accessTockenRequestErrorListener() {
        return new Response.ErrorListener() {
            // Failures of the second step are only logged; the stored access token is left as it
            // was.
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Errror--->", "Error");
                if (error != null) {
                    Log.d("Errror--->", error.toString());
                }
            }
        };
    }
    /**
     * method to make Listener response of access token request
     */
    private Response.Listener<JSONObject> accessTockenRequestSuccessLisnter() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("Auto Login -->","response received");
                if (response != null) {
                    try {
                        // Only access_token is read from this response. If it is missing, the
                        // exception is printed and nothing is stored.
                        mPrefernceManager.setColoocAccessToken(response.getString("access_token"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }



}
