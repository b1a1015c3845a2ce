/*
 * Shows the settings screen, with a header holding the signed-in user's name and initials, a list
 * of settings entries, and the app's version and build. Each time the screen resumes, it posts the
 * stored user id with bearer-token headers and fills the header from the reply. A list row opens
 * an account, activation, shop, terms or privacy page, or starts logout. Logout posts the id,
 * clears the stored credentials at once and opens the welcome screen; the server's reply then
 * closes the task's activities. SharedPrefernceManager holds the state shared by these steps: the
 * user id, token and login fields.
 */
package com.synevia.prod;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.os.ConfigurationCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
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
import com.synevia.prod.adapter.SettingsListAdapter;
import com.synevia.prod.model.UserInfo;
import com.synevia.prod.utils.ConfigURL;
import com.synevia.prod.utils.SharedPrefernceManager;
import com.google.gson.Gson;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the back and add buttons and as its own item listener for the
 * list, so the handlers below dispatch on view id or row position.
 */
public class SettingsActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Toolbar toolbar;
    private ImageButton ibBack;
    private ListView lvSetting;
    /**
     * Row order comes from the settings_list resource and must match the positions handled in
     * onItemClick, 0 through 5.
     */
    private String[] settings;
    private SettingsListAdapter settingsListAdapter;
    private ImageButton ivAddColooc;
    /**
     * Created in setUpUI during onCreate, so it already exists when onResume builds the first
     * user-info request.
     */
    private SharedPrefernceManager mPrefernceManager;
    private TextView tvName;
    private TextView tvInitials;
    private CoordinatorLayout snackRoot;
    /**
     * Made visible while a logout request is pending; both logout listeners hide it again.
     */
    private ProgressWheel wheel;
    private TextView tvVersion;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window  = getWindow();
        // Clearing the translucent flag and asking the window to draw the system bar background
        // lets the status bar colour below take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // setStatusBarColor exists only from Lollipop on, so older devices keep their default bar.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
            window.setStatusBarColor(getResources().getColor(R.color.main_back_dark));
        // Must run before setContentView, because a window feature cannot be requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_settingd);

        setUpUI();
    }

    private void setUpUI(){
        toolbar = (Toolbar)findViewById(R.id.settingsToolbar);
        ibBack = (ImageButton)findViewById(R.id.ibBackSettings);
        tvName = (TextView)findViewById(R.id.tvName);
        tvInitials = (TextView)findViewById(R.id.tvInitials);
        mPrefernceManager = new SharedPrefernceManager(SettingsActivity.this);
        ibBack.setOnClickListener(this);
        lvSetting =  (ListView)findViewById(R.id.lvSetting);
        ivAddColooc = (ImageButton)findViewById(R.id.ivAddColooc);
        ivAddColooc.setOnClickListener(this);
        wheel = (ProgressWheel)findViewById(R.id.progress_wheel_logout);

        settings = getResources().getStringArray(R.array.settings_list);
        // Arrays.asList wraps the resource array in a fixed-size list, and one adapter row is
        // shown per entry.
        settingsListAdapter = new SettingsListAdapter(this,R.layout.settin_item ,Arrays.asList(settings));
        lvSetting.setAdapter(settingsListAdapter);
        lvSetting.setOnItemClickListener(this);

        PackageManager manager = getApplicationContext().getPackageManager();
        PackageInfo info = null;
        try {
            // Flags 0 asks only for basic package info, which is enough for versionName and
            // versionCode.
            info = manager.getPackageInfo(
                    getApplicationContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        tvVersion = (TextView)findViewById(R.id.tvVersion);

        String version = info.versionName;
        int versionCode = info.versionCode;
        // Appends to the label text already in the layout, so versionName "2.1" with versionCode
        // 34 adds " 2.1 - build 34".
        tvVersion.append(" " + version + " - build " + versionCode);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the header shows the server's current name each time the screen
        // returns to the front.
        careateGetUerInforRequest();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ibBackSettings){
            // Finishing first removes this screen from the back stack before a new home screen is
            // opened.
            finish();
            startActivity(new Intent(SettingsActivity.this, ColoocHomeActivity.class));
        }else if (v.getId()==R.id.ivAddColooc){
            startActivity(new Intent(SettingsActivity.this, ActivationActivity.class));
        }
    }
    /**
     * The system back key behaves like the toolbar back button: it closes this screen and opens
     * the home screen.
     */
    public void onBackPressed (){
        super.onBackPressed();
        finish();
        startActivity(new Intent(SettingsActivity.this, ColoocHomeActivity.class));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any position above 5 matches no case and does nothing.
        switch (position){
            case 0:
                startActivity(new Intent(SettingsActivity.this , MyAccountActivity.class));
                break;
            case 1:
                startActivity(new Intent(SettingsActivity.this, ActivationActivity.class));
                break;
            case 2:
                // Opens the shop page with ACTION_VIEW in whatever app handles web links, not
                // inside this app.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.vendor.example/en/products/device-lite/ ")));
                break;
            case 3:
                // The terms page, and the privacy page below it, open in the in-app browsing
                // activity, which gets the URL as intent data.
                Intent termsIntent = new Intent(SettingsActivity.this, ColoocBrowsingAactivity.class);
                termsIntent.setData(Uri.parse("https://vendor.example/en/terms-and-conditions/"));
                startActivity(termsIntent);
                break;
            case 4:
                Intent privacyIntent = new Intent(SettingsActivity.this, ColoocBrowsingAactivity.class);
                privacyIntent.setData(Uri.parse("https://vendor.example/en/privacy-policy/"));
                startActivity(privacyIntent);
                break;
            case 5:
                createLogOutRequest();
                break;
        }
    }

    private void careateGetUerInforRequest()
    {
        RequestQueue mQueue = MyVolley.getRequestQueue();

        JSONObject jsonGetUser = new JSONObject();
        try {
            // If put fails, the request still goes out with an empty JSON object.
            jsonGetUser.put("id", mPrefernceManager.getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent as a POST with the JSON body. A reply reaches the success listener; a failure goes
        // to an error listener that leaves the views as they were.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, ConfigURL.GET_USER, jsonGetUser, getUserRequestSuccessListner(), getUserRequestErrorListner()){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Takes the first locale of the system configuration, and only its language code
                // is sent, so French as used in France gives "fr".
                Locale locale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
                // The token is read when Volley builds the headers, not when the request object is
                // created.
                params.put("Authorization", "Bearer " + mPrefernceManager.getColoocAccessToken());
                params.put("Accept-Language", locale.getLanguage());
                params.put("User-Agent", "Android :" + Build.VERSION.RELEASE);
                params.put("x-app-type","cpod");
                return params;
            }
        };
        mQueue.add(jsonObjectRequest);

    }


    private Response.ErrorListener getUserRequestErrorListner(){
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
    }
    private Response.Listener<JSONObject> getUserRequestSuccessListner(){
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
            // Gson maps the reply's fields onto UserInfo; the fresh UserInfo instance serves only
            // to supply its class.
            Gson gson = new Gson();
                UserInfo mUserInfo = new UserInfo();
                mUserInfo = gson.fromJson(response.toString(), mUserInfo.getClass());
                if (mUserInfo != null){
                    // The user's name is shown only when the status field is "0"; any other or a
                    // missing status leaves the views unchanged.
                    if ("0".equals(mUserInfo.getStatus())){
                        // The nested object carries the first and last names shown in the header.
                        com.synevia.prod.model.Object mObject = mUserInfo.getObject();
                        tvName.setText(mObject.getFirstName() + " "+ mObject.getLastName());
                        // Initials are the upper-cased first letters of each name, so "ada
                        // lovelace" shows "AL"; an empty name adds no letter.
                        tvInitials.setText(((TextUtils.isEmpty(mObject.getFirstName()) ? "" : mObject.getFirstName().substring(0, 1))
                                + (TextUtils.isEmpty(mObject.getLastName()) ? "" : mObject.getLastName().substring(0, 1))).toUpperCase());
                    }
                }
            }
        };
    }
    private void createLogOutRequest(){
        // Shown before the request is queued; only the logout listeners hide it.
        wheel.setVisibility(View.VISIBLE);
        RequestQueue mQueue = MyVolley.getRequestQueue();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id",mPrefernceManager.getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Serialised once here, so getBody returns the same bytes each time Volley asks for them.
        final String mRequestBody = jsonObject.toString();
        // Read now: the token is cleared below, before Volley builds the headers.
        final String accessToken = mPrefernceManager.getColoocAccessToken();

        StringRequest strRequest  = new StringRequest(Request.Method.POST, ConfigURL.LOG_OUT,
                logoutSuccessListener(), logoutErrorListener()){
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // The body is sent as UTF-8 bytes to match the declared content type; a null
                    // string sends no body.
                    return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", mRequestBody, "utf-8");
                    return null;
                }
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                Locale locale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
                params.put("Authorization", "Bearer " + accessToken);
                params.put("Accept-Language", locale.getLanguage());
                params.put("User-Agent", "Android :" + Build.VERSION.RELEASE);
                params.put("x-app-type","cpod");
                return params;
            }
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // The raw reply bytes are decoded with the charset named in the response headers.
                // If decoding fails, an empty string goes to the success listener.
                String responseString = "";
                if (response != null) {
                    try {
                        responseString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                // Cache headers are parsed from the same response so Volley can apply its usual
                // caching rules.
                return Response.success(responseString, HttpHeaderParser.parseCacheHeaders(response));
            }
        };


        // Local logout goes ahead at once and does not wait for the server's reply; the reply
        // then closes the screens of the session (logoutSuccessListener).
        mQueue.add(strRequest);
        // Username, password and token are cleared before the server answers, while the stored
        // user id is kept.
        mPrefernceManager.setUserName(null);
        mPrefernceManager.setPassword(null);
        mPrefernceManager.setColoocAccessToken(null);

        Intent wellcomeIntent = new Intent(getApplicationContext(), WellcomeActivity.class);
        // CLEAR_TOP closes any activities above an existing welcome screen in the task and hands
        // it this intent instead of stacking a new one.
        wellcomeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The EXIT extra set to true travels with the intent for the welcome screen to read.
        wellcomeIntent.putExtra("EXIT",true);
        startActivity(wellcomeIntent);

    }
    private Response.Listener<String> logoutSuccessListener(){
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("Log out -->", response.toString());
                wheel.setVisibility(View.INVISIBLE);
                // The decoded body must be exactly "0". A reply such as "0" followed by a newline
                // or any JSON text does not match, and then only the earlier local logout takes
                // effect.
                if (response.equals("0")){
                    mPrefernceManager.setUserName(null);
                    mPrefernceManager.setPassword(null);
                    // finishAffinity closes this activity and those below it in the task that
                    // share its affinity. The welcome screen is then started afresh with the EXIT
                    // extra.
                    finishAffinity();
                    Intent wellcomeIntent = new Intent(getApplicationContext(), WellcomeActivity.class);
                    wellcomeIntent.putExtra("EXIT",true);
                    startActivity(wellcomeIntent);

                }
            }
        };
    }
    private Response.ErrorListener logoutErrorListener(){
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            // Only hides the progress wheel; the local logout done before the request was queued
            // stays in effect.
            wheel.setVisibility(View.INVISIBLE);
            }
        };
    }
}
