/*
 * Wraps each tracker-backend call as a Volley request. Every method builds a JSON body or URL from
 * its arguments, reads the bearer access token through a new SharedPrefernceManager made from the
 * passed context, and adds the request to the queue from MyVolley.getRequestQueue(). The methods
 * return at once, and results reach the caller only through the supplied Response listeners. Three
 * methods use SparaJsonRequest with setAuthorization. The rest subclass JsonObjectRequest or
 * StringRequest and build Authorization, Accept-Language, User-Agent and x-app-type headers in
 * getHeaders; the StringRequest ones also supply their own JSON body and hand back the raw reply
 * text.
 */
package com.synevia.prod.utils;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.os.ConfigurationCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.synevia.prod.MyVolley;
import com.synevia.prod.network.SparaJsonRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiManager {

    /**
     * Context from the first getInstance call; the request methods read preferences through the
     * context passed to each call, not this field.
     */
    private Context context;
    /**
     * Shared instance, created lazily on the first getInstance call and returned to every later
     * caller.
     */
    private static ApiManager instance;

    private ApiManager(Context context){
        this.context=context;
    }

    /**
     * Builds the instance only when none exists, so contexts passed on later calls are ignored and
     * the instance keeps the first caller's context.
     */
    public static ApiManager getInstance(Context context){
        if(instance==null){
            instance= new ApiManager(context);
        }
        return instance;
    }


    /**
     * Looks up a tracker by IMEI with a GET. For imei "123", every "{imei}" in TRACKER_IMEI
     * becomes "123"; a null imei makes String.replace throw NullPointerException before anything
     * is queued.
     */
    public void getTrackerMacAddress(String imei, Response.Listener<JSONObject> responseListener
            , Response.ErrorListener errorListener, final Context context) {
        // Every method adds to this one queue, so all requests from this class are dispatched by
        // the same queue.
        RequestQueue queue = MyVolley.getRequestQueue();
        final SharedPrefernceManager mPrefernceManager = new SharedPrefernceManager(context);


        // An empty JSON object is passed as the body of the GET.
        JSONObject object = new JSONObject();
        String url = ConfigURL.TRACKER_IMEI.replace("{imei}", imei);

        SparaJsonRequest spaRequest = new SparaJsonRequest(Request.Method.GET, url
                , object, responseListener, errorListener);
        // The token is read here, when the request is built, not when Volley later sends it.
        spaRequest.setAuthorization("Bearer " + mPrefernceManager.getColoocAccessToken());

        queue.add(spaRequest);
    }

    /**
     * Registers a tracker by POSTing {"imei": imei} to ACTIVATE_TRACKER with the stored bearer
     * token.
     */
    public void activateTracker(String imei, Response.Listener<JSONObject> responseListener
            , Response.ErrorListener errorListener, final Context context) {
        RequestQueue queue = MyVolley.getRequestQueue();
        final SharedPrefernceManager mPrefernceManager = new SharedPrefernceManager(context);


        JSONObject object = new JSONObject();
        // A JSONException is only printed; the request is still queued with whatever fields were
        // added before it.
        try {
            object.put("imei", imei);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = ConfigURL.ACTIVATE_TRACKER;

        SparaJsonRequest spaRequest = new SparaJsonRequest(Request.Method.POST, url
                , object, responseListener, errorListener);
        spaRequest.setAuthorization("Bearer " + mPrefernceManager.getColoocAccessToken());

        queue.add(spaRequest);
    }

    /**
     * PUTs the close-to-app status to TRACKER_ROOT. Both values are Strings, so they travel
     * quoted, e.g. "isCloseToAppStatus":"true" rather than a JSON boolean.
     */
    public void updateTrackerClosedStatus(String macAddressShort, String isCloseToAppStatus,
                                          Response.Listener<JSONObject> responseListener
            , Response.ErrorListener errorListener, final Context context ){

        RequestQueue queue = MyVolley.getRequestQueue();
        JSONObject object = new JSONObject();
        final SharedPrefernceManager mPrefernceManager = new SharedPrefernceManager(context);

        try {
            object.put("macAddressShort", macAddressShort);
            object.put("isCloseToAppStatus", isCloseToAppStatus);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // JsonObjectRequest sends the object's text as an application/json body; the subclass only
        // adds headers.
        JsonObjectRequest spaRequest = new JsonObjectRequest(Request.Method.PUT,
                ConfigURL.TRACKER_ROOT, object, responseListener, errorListener){

            // Volley calls getHeaders when it sends the request, so the token here is read at send
            // time, not at build time.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                // A new map is built on each call, so each call re-reads the current token and
                // locale.
                Map<String, String> map = new HashMap<String, String>();
                // Uses the first system locale, not the app's own, and only its language code, so
                // a device set to French, France sends "fr".
                Locale locale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
                map.put("Authorization", "Bearer " + mPrefernceManager.getColoocAccessToken());
                map.put("Accept-Language", locale.getLanguage());
                // On an Android 9 device this gives "Android :9".
                map.put("User-Agent", "Android :"+android.os.Build.VERSION.RELEASE);
                map.put("x-app-type", ColoocConstants.APP_TYPE);
                return map;
            }
        };

        queue.add(spaRequest);
    }

    /**
     * POSTs with a null body, so only the four headers reach SERVICE_STATUS; the empty object
     * built below is not passed to the request.
     */
    public void sendServiceStatus(Response.Listener<JSONObject> responseListener
            , Response.ErrorListener errorListener, final Context context ){

        RequestQueue queue = MyVolley.getRequestQueue();
        JSONObject object = new JSONObject();
        final SharedPrefernceManager mPrefernceManager = new SharedPrefernceManager(context);


        JsonObjectRequest spaRequest = new JsonObjectRequest(Request.Method.POST,
                ConfigURL.SERVICE_STATUS, null, responseListener, errorListener){

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> map = new HashMap<String, String>();
                Locale locale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
                map.put("Authorization", "Bearer " + mPrefernceManager.getColoocAccessToken());
                map.put("Accept-Language", locale.getLanguage());
                map.put("User-Agent", "Android :"+android.os.Build.VERSION.RELEASE);
                map.put("x-app-type", ColoocConstants.APP_TYPE);
                return map;
            }
        };

        queue.add(spaRequest);
    }

    /**
     * Fetches one tracker by id. The template token here is "{:id}", unlike the "{id}" used for
     * SMSRECEIVER, so id "42" replaces "{:id}" in GET_TRACKER.
     */
    public void getTracker(String id, Response.Listener<JSONObject> responseListener
            , Response.ErrorListener errorListener, final Context context) {
        RequestQueue queue = MyVolley.getRequestQueue();
        final SharedPrefernceManager mPrefernceManager = new SharedPrefernceManager(context);


        String url = ConfigURL.GET_TRACKER.replace("{:id}", id);

        // Null body for the GET.
        SparaJsonRequest spaRequest = new SparaJsonRequest(Request.Method.GET, url, null, responseListener, errorListener);
        spaRequest.setAuthorization("Bearer " + mPrefernceManager.getColoocAccessToken());

        queue.add(spaRequest);


    }

    /**
     * PUTs a user's permission on a tracker to GRANT_ADMIN_PRIVILEDGE; userId is sent under the
     * key "id", not "userId".
     */
    public void updateAdminPrivilleadges(String coloocId, String userId, String userPermission
            , Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener
            , final Context context){

        RequestQueue queue = MyVolley.getRequestQueue();
        JSONObject object = new JSONObject();
        final SharedPrefernceManager mPrefernceManager = new SharedPrefernceManager(context);

        try {
            object.put("coloocId", coloocId);
            object.put("id", userId);
            object.put("userPermission", userPermission);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest spaRequest = new JsonObjectRequest(Request.Method.PUT,
                ConfigURL.GRANT_ADMIN_PRIVILEDGE, object, responseListener, errorListener){

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> map = new HashMap<String, String>();
                Locale locale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
                map.put("Authorization", "Bearer " + mPrefernceManager.getColoocAccessToken());
                map.put("Accept-Language", locale.getLanguage());
                map.put("User-Agent", "Android :"+android.os.Build.VERSION.RELEASE);
                map.put("x-app-type", ColoocConstants.APP_TYPE);
                return map;
            }
        };

        queue.add(spaRequest);
    }

    /**
     * Asks for a tracker refresh by PUTting {"coloocId": id, "requestUpdate": true} to
     * UPDATE_COLOOC_STATUS, the same URL updateStatusColoocRequest uses with dismissAlarm. Because
     * this is a StringRequest, the listener gets the reply as text, not parsed JSON.
     */
    public void requestTrackerUpdate(final String coloocId, Response.Listener<String> responseListener
            , Response.ErrorListener errorListener, final Context context){

        RequestQueue queue = MyVolley.getRequestQueue();
        JSONObject object = new JSONObject();
        final SharedPrefernceManager mPrefernceManager = new SharedPrefernceManager(context);

        String url = ConfigURL.UPDATE_COLOOC_STATUS;

        try {
            object.put("coloocId", coloocId);
            object.put("requestUpdate", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The body is fixed as a string here, so later changes to object are not sent; getBody
        // re-encodes this string as UTF-8 each time Volley asks for it.
        final String mRequestBody = object.toString();
        // The anonymous StringRequest keeps the same four headers as the JSON requests but carries
        // its own body.
        StringRequest stringRequest = new StringRequest(Request.Method.PUT, url, responseListener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> map = new HashMap<String, String>();
                Locale locale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
                map.put("Authorization", "Bearer " + mPrefernceManager.getColoocAccessToken());
                map.put("Accept-Language", locale.getLanguage());
                map.put("User-Agent", "Android :"+android.os.Build.VERSION.RELEASE);
                map.put("x-app-type", ColoocConstants.APP_TYPE);
                return map;
            }

            // StringRequest would otherwise send form-encoded params; overriding the content type
            // and body makes it carry the JSON text instead.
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

            // Decodes the reply bytes with the charset named in the Content-Type header, which
            // Volley's HttpHeaderParser treats as ISO-8859-1 when none is given. If that charset
            // is unsupported, the listener still gets a success with an empty string.
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String responseString = "";
                if (response != null) {

                    try {
                        responseString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                return Response.success(responseString, HttpHeaderParser.parseCacheHeaders(response));
            }
        };

        queue.add(stringRequest);
    }

    /**
     * PUTs the temperature limits to TRACKER_ROOT, the URL updateTrackerClosedStatus also uses.
     * The limits are Strings, so "4" and "8" are sent as
     * {"minTemperature":"4","maxTemperature":"8"}, not as numbers.
     */
    public void updateTrackerTemperature(final String coloocId, final String minTemperature,
                                         final String maxTemperature, Response.Listener<JSONObject> responseListener,
                                         Response.ErrorListener errorListener, final Context context ){

        RequestQueue queue = MyVolley.getRequestQueue();
        JSONObject object = new JSONObject();
        final SharedPrefernceManager mPrefernceManager = new SharedPrefernceManager(context);

        try {
            object.put("coloocId", coloocId);
            object.put("minTemperature", minTemperature);
            object.put("maxTemperature", maxTemperature);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest spaRequest = new JsonObjectRequest(Request.Method.PUT,
                ConfigURL.TRACKER_ROOT, object, responseListener, errorListener){

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> map = new HashMap<String, String>();
                Locale locale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
                map.put("Authorization", "Bearer "+ mPrefernceManager.getColoocAccessToken());
                map.put("Accept-Language", locale.getLanguage());
                map.put("User-Agent", "Android :"+android.os.Build.VERSION.RELEASE);
                map.put("x-app-type", ColoocConstants.APP_TYPE);
                return map;
            }
        };

        queue.add(spaRequest);
    }


    /**
     * POSTs one subscriber to the SMS receiver URL, with id filling "{id}" in SMSRECEIVER.
     * subscriberBody is wrapped so the body is {"subscribers":[subscriberBody]}.
     */
    public void addSmsReceiver(final String id, Response.Listener<JSONObject> responseListener
            , Response.ErrorListener errorListener, final Context context, JSONObject subscriberBody ) {

        RequestQueue queue = MyVolley.getRequestQueue();
        JSONObject object = new JSONObject();
        final JSONArray subscribers = new JSONArray();

        final SharedPrefernceManager mPrefernceManager = new SharedPrefernceManager(context);
        try {
            subscribers.put(subscriberBody);
            // The array is new on each call, so it holds exactly the one subscriber passed in.
            object.put("subscribers", subscribers);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest spaRequest = new JsonObjectRequest(Request.Method.POST,
                ConfigURL.SMSRECEIVER.replace("{id}", id),
                object, responseListener, errorListener){

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> map = new HashMap<String, String>();
                Locale locale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
                map.put("Authorization", "Bearer " + mPrefernceManager.getColoocAccessToken());
                map.put("Accept-Language", locale.getLanguage());
                map.put("User-Agent", "Android :"+android.os.Build.VERSION.RELEASE);
                map.put("x-app-type", ColoocConstants.APP_TYPE);
                return map;
            }
        };

        queue.add(spaRequest);
    }

    /**
     * Sends a DELETE to the same SMSRECEIVER URL that addSmsReceiver posts to, with a null body,
     * so the server gets only the id in the path.
     */
    public void removeSmsReceiver(final String id, Response.Listener<JSONObject> responseListener
            , Response.ErrorListener errorListener, final Context context ) {

        RequestQueue queue = MyVolley.getRequestQueue();
        JSONObject object = new JSONObject();
        final JSONArray subscribers = new JSONArray();

        final SharedPrefernceManager mPrefernceManager = new SharedPrefernceManager(context);

        JsonObjectRequest spaRequest = new JsonObjectRequest(Request.Method.DELETE,
                ConfigURL.SMSRECEIVER.replace("{id}", id),
                null, responseListener, errorListener){

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> map = new HashMap<String, String>();
                Locale locale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
                map.put("Authorization", "Bearer " +mPrefernceManager.getColoocAccessToken());
                map.put("Accept-Language", locale.getLanguage());
                map.put("User-Agent", "Android :"+android.os.Build.VERSION.RELEASE);
                map.put("x-app-type", ColoocConstants.APP_TYPE);
                return map;
            }
        };

        queue.add(spaRequest);
    }

    /**
     * POSTs both values to SHARED_FRIEND under the keys stringParam and longParam. longParam is a
     * String here, so it is sent quoted, e.g. "17".
     */
    public void sharedUserListRequest(String stringParam, String longParam
            , Response.Listener<JSONObject> responseListener
            , Response.ErrorListener errorListener, final Context context ) {

        RequestQueue queue = MyVolley.getRequestQueue();
        JSONObject object = new JSONObject();
        final SharedPrefernceManager mPrefernceManager = new SharedPrefernceManager(context);

        try {
            object.put("stringParam", stringParam);
            object.put("longParam", longParam);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        JsonObjectRequest spaRequest = new JsonObjectRequest(Request.Method.POST,
                ConfigURL.SHARED_FRIEND, object, responseListener, errorListener){

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> map = new HashMap<String, String>();
                Locale locale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
                map.put("Authorization", "Bearer " +mPrefernceManager.getColoocAccessToken());
                map.put("Accept-Language", locale.getLanguage());
                map.put("User-Agent", "Android :"+android.os.Build.VERSION.RELEASE);
                map.put("x-app-type", ColoocConstants.APP_TYPE);
                return map;
            }
        };

        queue.add(spaRequest);
    }




    /**
     * Dismisses a tracker's alarm by a PUT to UPDATE_COLOOC_STATUS. As in requestTrackerUpdate,
     * the reply reaches the listener as raw text.
     */
    public void updateStatusColoocRequest(final boolean isTrackerOff, final String coloocId, Response.Listener<String> responseListener
            , Response.ErrorListener errorListener, final Context context){

        RequestQueue queue = MyVolley.getRequestQueue();
        JSONObject object = new JSONObject();
        final SharedPrefernceManager mPrefernceManager = new SharedPrefernceManager(context);

        String url = ConfigURL.UPDATE_COLOOC_STATUS;

        try {
            object.put("coloocId", coloocId);
            object.put("dismissAlarm", true);
            // Если трекер выключен, то сообщаем об этом
            if(isTrackerOff){
                // When isTrackerOff is false the "ap" key is left out rather than set to 0, giving
                // e.g. {"coloocId":"42","dismissAlarm":true}.
                object.put("ap", 1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String mRequestBody = object.toString();
        StringRequest stringRequest = new StringRequest(Request.Method.PUT, url, responseListener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {


                Map<String, String> map = new HashMap<String, String>();
                Locale locale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
                map.put("Authorization", "Bearer " + mPrefernceManager.getColoocAccessToken());
                map.put("Accept-Language", locale.getLanguage());
                map.put("User-Agent", "Android :"+android.os.Build.VERSION.RELEASE);
                map.put("x-app-type", ColoocConstants.APP_TYPE);
                return map;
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

            // Same decoding as requestTrackerUpdate: an unsupported charset yields a success with
            // an empty string.
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String responseString = "";
                if (response != null) {

                    try {
                        responseString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                return Response.success(responseString, HttpHeaderParser.parseCacheHeaders(response));
            }
        };

        queue.add(stringRequest);
    }


    /**
     * POSTs to DELETE_COLOOC using the same keys as sharedUserListRequest. Here id goes under
     * longParam and trackartid under stringParam, so the argument order is the reverse of the key
     * order in the body.
     */
    public void deleteColoocRequest(String trackartid, final String id, Response.Listener<String> responseListener
            , Response.ErrorListener errorListener, final Context context){

        RequestQueue queue = MyVolley.getRequestQueue();
        JSONObject object = new JSONObject();

        try {
            object.put("longParam", id);
            object.put("stringParam", trackartid);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        final String mRequestBody = object.toString();
        // Created after the body is fixed; getHeaders reads the token from it at send time.
        final SharedPrefernceManager mPrefernceManager = new SharedPrefernceManager(context);



        StringRequest stringRequest = new StringRequest(Request.Method.POST, ConfigURL.DELETE_COLOOC, responseListener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {


                Map<String, String> map = new HashMap<String, String>();
                Locale locale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
                map.put("Authorization", "Bearer " + mPrefernceManager.getColoocAccessToken());
                map.put("Accept-Language", locale.getLanguage());
                map.put("User-Agent", "Android :"+android.os.Build.VERSION.RELEASE);
                map.put("x-app-type", ColoocConstants.APP_TYPE);
                return map;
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

            // Returns the reply as text in the header's charset, or an empty string if that
            // charset is unsupported.
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String responseString = "";
                if (response != null) {

                    try {
                        responseString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                return Response.success(responseString, HttpHeaderParser.parseCacheHeaders(response));
            }
        };

        queue.add(stringRequest);
    }
}
