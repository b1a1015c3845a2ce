/*
 * Shows the signed-in user's profile in editable fields and posts edits back to the server. Setup
 * pre-fills the phone field from StringHelper.getCountryZipCode, then sends a JSON POST with the
 * stored user id. A reply whose status is "0" overwrites the name, username and phone fields. The
 * save button checks connectivity and then the phone format before it sends a second POST built
 * from the current field values. That request's raw string reply must equal "0" to show success.
 * Both requests send the same bearer-token, language, user-agent and app-type headers, and each
 * reported outcome appears as a colored snackbar on snackRoot.
 */
package com.synevia.prod;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.ConfigurationCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.synevia.prod.model.UserInfo;
import com.synevia.prod.utils.ConfigURL;
import com.synevia.prod.utils.ConnectivityChecker;
import com.synevia.prod.utils.SharedPrefernceManager;
import com.synevia.prod.utils.StringHelper;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves the save button, the toolbar back button and the reset-password text, and it
 * tells them apart by view id.
 */
public class MyAccountActivity extends Activity implements View.OnClickListener

{
    private ConnectivityChecker connectivityChecker;
    private SharedPrefernceManager prefernceManager;
    private Toolbar myAccountToolbar;
    private ImageButton ibBack;
    /**
     * Anchor for every snackbar, so it must be found in setUpUI before any response can arrive.
     */
    private CoordinatorLayout snackRoot;
    /**
     * etUserName is disabled in setUpUI and is never read into the update body, so the username
     * can be seen but not changed here.
     */
    private EditText etFirstName, etLastNames, etUserName,etMobileNumber;
    private Button btnSaveUser;
    private TextView tvResetPword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The status bar color only takes effect once translucent status is cleared and system bar
        // background drawing is enabled.
        Window window = getWindow();
        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // finally change the color
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor exists only from API 21, hence the guard.
            window.setStatusBarColor(getResources().getColor(R.color.main_back_dark));
        }

        // requestWindowFeature must come before setContentView, which throws if content was
        // already added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_account);

        // Runs after setContentView because it looks up views in the inflated layout.
        setUpUI();
    }

        private void setUpUI() {

        prefernceManager = new SharedPrefernceManager(this);
        connectivityChecker = new ConnectivityChecker(this);
        prefernceManager = new SharedPrefernceManager(this);

        etFirstName = findViewById(R.id.etFirst);
        etLastNames = findViewById(R.id.etLastNames);
        etUserName = findViewById(R.id.etUserName);
        etMobileNumber = findViewById(R.id.etMobileNumber);
        btnSaveUser = findViewById(R.id.btnSaveUser);
        snackRoot = findViewById(R.id.snackMyAccount);
        // The username field stays read-only.
        etUserName.setEnabled(false);

        myAccountToolbar = findViewById(R.id.myAccountToolbar);
        ibBack = myAccountToolbar.findViewById(R.id.ibBackAccount);

        tvResetPword = findViewById(R.id.tvForgetPword);
        tvResetPword.setOnClickListener(this);
        ibBack.setOnClickListener(this);
        btnSaveUser.setOnClickListener(this);
        // The pre-filled value is shown until a successful profile reply replaces it with the
        // stored number.
        etMobileNumber.setText(StringHelper.getCountryZipCode(this));
        // Runs on every onCreate, so a recreated activity fetches the profile again.
        careateGetUerInforRequest();

    }

    /**
     * Queues the request on the shared MyVolley queue and returns at once; the listeners below
     * fill the fields later or report failure.
     */
    private void careateGetUerInforRequest() {

        RequestQueue requestQueue = MyVolley.getRequestQueue();
        JSONObject object = new JSONObject();

        try {
            object.put("id", prefernceManager.getUserId());
        } catch (JSONException e) {
            // If put fails, the exception is only printed and the request still goes out with
            // whatever the object holds.
            e.printStackTrace();
        }

        JsonObjectRequest myReq = new JsonObjectRequest(Request.Method.POST,
                ConfigURL.GET_USER,
                object,
                getUserRequestSuccessListner(),
                getUserRequestErrorListner()) {
            // Volley calls this when it sends the request, so the token is read from preferences
            // at that point rather than at construction.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();

                // Takes the first locale of the system configuration and sends only its language
                // code, for example "fr" for fr-FR.
                Locale currLocale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);

                params.put("Authorization", "Bearer " + prefernceManager.getColoocAccessToken());
                params.put("Accept-Language", currLocale.getLanguage());
                // Produces a value such as "Android :9".
                params.put("User-Agent", "Android :" + Build.VERSION.RELEASE);
                params.put("x-app-type", "cpod");

                return params;
            }
        };

        requestQueue.add(myReq);

    }


    private Response.ErrorListener getUserRequestErrorListner() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // On any failure the fields keep their pre-filled values.
                createSnackBar(getResources().getString(R.string.error_common),R.color.red);


            }
        };
    }

    private Response.Listener<JSONObject> getUserRequestSuccessListner() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {


                Gson gson = new Gson();
                UserInfo userInfo = new UserInfo();
                // Gson maps the reply into UserInfo, and the instance created on the line above is
                // discarded.
                userInfo = gson.fromJson(response.toString(),UserInfo.class);

                // A reply without a status field is not "0", so it leaves the fields unchanged.
                if (userInfo !=null && "0".equals(userInfo.getStatus())){

                    com.synevia.prod.model.Object uObject = userInfo.getObject();
                    etFirstName.setText(uObject.getFirstName());
                    etLastNames.setText(uObject.getLastName());
                    etUserName.setText(uObject.getUsername());
                    etMobileNumber.setText(uObject.getPhoneNumber());
                }


            }
        };
    }


    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.btnSaveUser) {

            // Connectivity is checked before the phone number, so an offline user sees the
            // no-internet message even when the number is invalid.
            if (connectivityChecker.isInternetAvailable()){

                if (StringHelper.isValidPhoneNumber(etMobileNumber.getText().toString())){

                    createUpdateUserRequest();

                }else {

                    createSnackBar(getString(R.string.invalid_phone_number),R.color.red);
                }
            }else {

                createSnackBar(getResources().getString(R.string.no_internet),R.color.red);


            }

        } else if (view.getId() == R.id.ibBackAccount) {

            finish();
        }else if (view.getId() == R.id.tvForgetPword){

            // Opens the reset screen on top of this one, which stays in the back stack.
            startActivity(new Intent(this, RequestPasswordActivity.class));
        }
    }



    /**
     * Sends the edited fields as a JSON body through a StringRequest. getBody and
     * getBodyContentType are overridden because StringRequest sends no JSON body on its own.
     */
    private void createUpdateUserRequest() {

        RequestQueue requestQueue = MyVolley.getRequestQueue();
        JSONObject object = new JSONObject();
        try {

            object.put("id", prefernceManager.getUserId());
            object.put("firstName", etFirstName.getText().toString());
            object.put("lastName", etLastNames.getText().toString());
            object.put("phoneNumber",etMobileNumber.getText().toString());

        } catch (JSONException e) {

            e.printStackTrace();
        }

        // Serialized once here, so the body holds the field values as they were at click time,
        // whenever Volley sends it.
        final String mRequestBody = object.toString();



        StringRequest myReq = new StringRequest(Request.Method.POST,
                ConfigURL.UPDATE_USER,
                updateUserSuccessListener(),
                updateUserErrorListener()){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();

                Locale currLocale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);

                params.put("Authorization", "Bearer " + prefernceManager.getColoocAccessToken());
                params.put("Accept-Language", currLocale.getLanguage());
                params.put("User-Agent", "Android :" + Build.VERSION.RELEASE);
                params.put("x-app-type", "cpod");

                return params;
            }


            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // Encodes as UTF-8 to match the charset declared in getBodyContentType.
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
                        responseString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                return Response.success(responseString, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        requestQueue.add(myReq);

    }




    private Response.ErrorListener updateUserErrorListener() {

        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // A null error shows nothing.
                if (error != null) {


                    createSnackBar(getResources().getString(R.string.error_server_side),R.color.red);


                }
            }
        };
    }

    private Response.Listener<String> updateUserSuccessListener() {

        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


                Log.i("UPDATE -->",response.toString());
                // Success requires the body to be exactly "0". A body such as "0\n" or any JSON
                // reply is only logged.
                if (response.toString().equals("0")){

                    createSnackBar(getResources().getString(R.string.success_update),R.color.teal);


                }
            }
        };
    }


    /**
     * color is a color resource id resolved through ContextCompat, not a color int. The message
     * text is always set to white.
     */
    private void createSnackBar(String message, int color) {

        Snackbar snackbar = Snackbar.make(snackRoot, message, Snackbar.LENGTH_SHORT);
        ViewGroup group = (ViewGroup) snackbar.getView();
        TextView textView = group.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        group.setBackgroundColor(ContextCompat.getColor(this, color));
        snackbar.show();
    }
}
