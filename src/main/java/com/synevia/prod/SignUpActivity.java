/*
 * Runs the sign-up screen: it collects first name, surname, email, password and phone number, and
 * on success signs the new user straight in. A text watcher keeps the sign button disabled until
 * the first four fields are non-empty and the email is valid. Submitting, by button or by the
 * keyboard's done action on the password, posts a JSON account request to the shared Volley queue.
 * A statusCode of 0 in the reply triggers a second, form-encoded password-grant login. That login
 * re-reads the password field at that moment, and its access token is stored before the home
 * screen opens. The view fields and preference managers set up in onCreate are shared by all of
 * these asynchronous callbacks.
 */
package com.synevia.prod;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.synevia.prod.network.ColoocJsonObjectRequest;
import com.synevia.prod.utils.AppHelper;
import com.synevia.prod.utils.ColoocConstants;
import com.synevia.prod.utils.ConfigURL;
import com.synevia.prod.utils.ConnectivityChecker;
import com.synevia.prod.utils.EmailValidator;
import com.synevia.prod.utils.FCMService;
import com.synevia.prod.utils.PermissionManager;
import com.synevia.prod.utils.SharedPrefernceManager;
import com.synevia.prod.utils.StringHelper;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends Activity implements TextWatcher, View.OnClickListener{


    private ProgressDialog Pd;
    private int redirectType;
    private Button btnSign;
    private ImageView ibBack;
    private CheckBox cbShowPword;
    private EditText etPword, etFirstName, etSurName, etEmail, etMobileNumber;
    private ConnectivityChecker connectivityChecker;
    /**
     * Three separate managers are built over the same context: sharedPrefernceManager stores the
     * returned user id, prefernceManager the access token and login type, and mPrefernceManager
     * the count reset on redirect.
     */
    private SharedPrefernceManager sharedPrefernceManager, prefernceManager,mPrefernceManager;
    private Toolbar mToolbar;
    private ProgressWheel progressWheel;
    /**
     * Tag for this class's log lines; some error paths log under the literal "Errror--->" instead.
     */
    private String TAG = SignUpActivity.class.getSimpleName();
    private CoordinatorLayout snackRoot;
    private PermissionManager mPermissionManager;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        mPrefernceManager=new SharedPrefernceManager(this);
        // Read from the launching intent, falling back to the default constant when the extra is
        // absent.
        redirectType = getIntent().getIntExtra("com.spara.activity.redirect", ColoocConstants.REDIRECT_DEFAULT);
        prefernceManager = new SharedPrefernceManager(this);

        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(getResources().getColor(R.color.main_back_dark));
        }
        // setupUI must run after setContentView, since every findViewById it makes depends on the
        // inflated layout.
        setupUI();
        sharedPrefernceManager= new SharedPrefernceManager(this);
        mPermissionManager=new PermissionManager(this);
        // Permissions are checked once the UI is built; the system's answer comes back through
        // onRequestPermissionsResult, which hands it to the same manager.
        mPermissionManager.checkPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        mPermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void setupUI() {
        // Builds the connectivity checker, binds every view and wires listeners; the order matters
        // because the initial enableDisableBtnSign call reads fields that must already be bound.
        connectivityChecker = new ConnectivityChecker(this);
        mToolbar = (Toolbar) findViewById(R.id.signUpToolbar);
        cbShowPword =  (CheckBox) findViewById(R.id.cbShowPword);
        etPword = (EditText) findViewById(R.id.etPword);
        etFirstName = (EditText) findViewById(R.id.etFirstNme);
        etSurName = (EditText) findViewById(R.id.etSurname);
        etEmail = (EditText) findViewById(R.id.etEmail);
        etMobileNumber = (EditText) findViewById(R.id.etMobileNumber);
        btnSign = (Button) findViewById(R.id.btnSign);
        snackRoot = (CoordinatorLayout) findViewById(R.id.snackRoot);
        progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel_sign);
        // The back icon is looked up inside the toolbar rather than the whole layout.
        ibBack = (ImageView) mToolbar.findViewById(R.id.ibBackSignUp);
        ibBack.setOnClickListener(this);

        // This activity is the shared watcher for four fields; every edit in any of them
        // re-evaluates the sign button. The mobile number has no watcher, so it never affects the
        // button state.
        etFirstName.addTextChangedListener(this);
        etSurName.addTextChangedListener(this);
        etPword.addTextChangedListener(this);
        etEmail.addTextChangedListener(this);
        etEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // On "next" from the email field, an invalid address shows a red snackbar and
                // keeps focus in place. A valid one moves focus to the mobile number with the
                // cursor after any prefilled text. Returning true consumes the action either way,
                // so the default focus move never happens.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (!EmailValidator.isValidEmail(etEmail.getText().toString())) {
                        Snackbar snackbar = Snackbar.make(snackRoot, "Enter valid email", Snackbar.LENGTH_SHORT);
                        View snackbarView = snackbar.getView();
                        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        snackbarView.setBackgroundColor(getResources().getColor(R.color.red));
                        snackbar.show();
                    } else {
                        etMobileNumber.requestFocus();
                        etMobileNumber.setSelection(etMobileNumber.getText().length());
                    }
                    return true;
                }
                return false;
            }
        });
        // Called once here so the button starts in the right state; with all fields empty it
        // starts disabled.
        enableDisableBtnSign();
        cbShowPword.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showHidePassword(isChecked);
            }
        });
        btnSign.setOnClickListener(this);

        etPword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The done action repeats the button's checks and adds the phone check. Any failed
                // check, whatever the field, shows the invalid-phone-number message. Returning
                // false lets the default done handling still run.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (!etFirstName.getText().toString().isEmpty() && !etSurName.getText().toString().isEmpty() &&
                            !etEmail.getText().toString().isEmpty() && !etPword.getText().toString().isEmpty()
                            && EmailValidator.isValidEmail(etEmail.getText().toString()) && StringHelper.isValidPhoneNumber
                            (etMobileNumber.getText().toString())) {
                        if (connectivityChecker.isInternetAvailable()) {
                            progressWheel.setVisibility(View.VISIBLE);
                            createRequest();
                        } else {
                            createSnackBar("No internet connectivity", R.color.red);
                        }
                    } else {
                        createSnackBar(getString(R.string.invalid_phone_number), R.color.red);
                    }
                }
                return false;
            }
        });

        // Prefills the mobile field with the country code from StringHelper, so the email "next"
        // handler places the cursor after it.
        etMobileNumber.setText(StringHelper.getCountryZipCode(this));
        etFirstName.requestFocus();
    }

    /**
     * A null transformation shows the password as plain text; unchecking restores the masking
     * dots.
     */
    private void showHidePassword(boolean isChecked) {
        if(isChecked){
            etPword.setTransformationMethod(null);
        }else{
            etPword.setTransformationMethod(new PasswordTransformationMethod());
        }
    }

    /**
     * Enables the button only when first name, surname, email and password are non-empty and
     * EmailValidator accepts the email; the phone number is checked later, at submit time.
     */
    private void enableDisableBtnSign() {
        if(!etFirstName.getText().toString().isEmpty() && !etSurName.getText().toString().isEmpty()
                && !etEmail.getText().toString().isEmpty() && !etPword.getText().toString().isEmpty()
                && EmailValidator.isValidEmail(etEmail.getText().toString())){
            btnSign.setEnabled(true);
        }else{
            btnSign.setEnabled(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Only afterTextChanged acts; the other two TextWatcher callbacks are required by the
     * interface and left empty.
     */
    @Override
    public void afterTextChanged(Editable s) {
        enableDisableBtnSign();
    }

    /**
     * The sign button can be tapped only when the watcher has enabled it, so here only
     * connectivity and the phone number are checked before the request. The wheel is shown before
     * the request starts and hidden again by the response handlers.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSign){
            if (connectivityChecker.isInternetAvailable()) {
                if (StringHelper.isValidPhoneNumber(etMobileNumber.getText().toString())) {
                    progressWheel.setVisibility(View.VISIBLE);
                    createRequest();
                } else {
                    createSnackBar(getString(R.string.invalid_phone_number), R.color.red);
                }
            } else {
                Snackbar snackbar = Snackbar.make(snackRoot, "No internet connectivity", Snackbar.LENGTH_SHORT);
                View snackbarView = snackbar.getView();
                TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);
                snackbarView.setBackgroundColor(getResources().getColor(R.color.red));
                snackbar.show();
            }
        }else if(v.getId() == R.id.ibBackSignUp){
            finish();
        }
    }

    /**
     * Builds the account body. The email is sent as both username and email, "activated" is the
     * string "true", and userRoles is a one-element array such as [{"name":"ROLE_USER"}]. A
     * JSONException is swallowed, so the request still goes out with whatever keys were added
     * before it.
     */
    private void createRequest() {
        RequestQueue requestQueue = MyVolley.getRequestQueue();
        JSONObject signParam = new JSONObject();
        try {
            signParam.put("username", etEmail.getText().toString());
            signParam.put("password", etPword.getText().toString());
            signParam.put("email", etEmail.getText().toString());
            signParam.put("firstName", etFirstName.getText().toString());
            signParam.put("lastName", etSurName.getText().toString());
            signParam.put("phoneNumber", etMobileNumber.getText().toString());
            signParam.put("activated", "true");
            JSONArray userRole = new JSONArray();
            JSONObject role = new JSONObject();
            role.put("name", "ROLE_USER");
            userRole.put(role);
            signParam.put("userRoles", userRole);
        } catch (JSONException e) {

        }
        // The request body carries the password, so only the endpoint is logged
        Log.d(TAG, "Sign up request: " + ConfigURL.SIGNUP);
        JsonObjectRequest signUpRequest = new JsonObjectRequest(Request.Method.POST, ConfigURL.SIGNUP, signParam,
                signUpReqSuccessListener(), signUpReqErrorListener()) {
            // Headers added to every sign-up call. Accept-Language is the language code of the
            // first system locale, for example "en". User-Agent is "Android :" followed by the OS
            // release string, and x-app-type is fixed.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept-Language", ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0)
                        .getLanguage());
                headers.put("User-Agent", "Android :" + Build.VERSION.RELEASE);
                headers.put("x-app-type", "cpod");
                return headers;
            }
        };
        requestQueue.add(signUpRequest);
    }

    /**
     * Handles a successful HTTP reply whose JSON carries its own statusCode; any id is stored
     * first, before the status is examined.
     */
    private Response.Listener<JSONObject> signUpReqSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.i(TAG, jsonObject.toString());
                try {
                    if (jsonObject.has("id")) {
                        sharedPrefernceManager.setUserId(jsonObject.getString("id"));
                        Log.i("ID -->", "ee " + jsonObject.getString("id"));
                    }
                    // Only statusCode 0 goes on to log in. Both -1 and -2 hide the wheel and show
                    // the email-exists message. Any other code leaves the wheel visible and shows
                    // nothing. An error reply may come without "id", so the status checks do not
                    // depend on it; a reply that cannot be read hides the wheel with a message.
                    if (jsonObject.getInt("statusCode") == -2) {
                        progressWheel.setVisibility(View.INVISIBLE);
                        createSnackError(getResources().getString(R.string.error_email_exist));
                    } else if (jsonObject.getInt("statusCode") == -1) {
                        progressWheel.setVisibility(View.INVISIBLE);
                        createSnackError(getResources().getString(R.string.error_email_exist));
                    } else if (jsonObject.getInt("statusCode") == 0) {
                        // Logs in with the username echoed by the server and the password
                        // currently in the field, not a copy taken at submit time.
                        createLoginRequest(jsonObject.getString("username"), etPword.getText().toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressWheel.setVisibility(View.INVISIBLE);
                    createSnackError(getResources().getString(R.string.error_common));
                }
            }
        };
    }

    /**
     * Shows a short red snackbar with white text; createSnackBar does the same with a
     * caller-chosen colour resource.
     */
    private void createSnackError(String error) {
        Snackbar snackbar = Snackbar.make(snackRoot, error, Snackbar.LENGTH_SHORT);
        View snackbarView = snackbar.getView();
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbarView.setBackgroundColor(getResources().getColor(R.color.red));
        snackbar.show();
    }

    /**
     * Parses json and returns the string under key, or null if the text is not a JSON object or
     * the key is missing; for example {"message":"x"} with key "message" gives "x".
     */
    public String trimMessage(String json, String key){
        String trimmedString = null;

        try{
            JSONObject obj = new JSONObject(json);
            trimmedString = obj.getString(key);
        } catch(JSONException e){
            e.printStackTrace();
            return null;
        }

        return trimmedString;
    }


    /**
     * Runs for transport failures and non-2xx replies; the wheel is hidden first, so every path
     * ends with it hidden.
     */
    private Response.ErrorListener signUpReqErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressWheel.setVisibility(View.INVISIBLE);
                Log.d("Errror--->", "Error");
                if (error != null) {
                    try {
                        // networkResponse is null when no HTTP response arrived, for example on a
                        // timeout. The resulting exception is caught, and only then the
                        // server-side error snackbar is shown. A server error that has a body is
                        // logged and shown as the common error.
                        Log.d("Errror--->", new String(error.networkResponse.data));
                        createSnackError(getResources().getString(R.string.error_common));
                    } catch (Exception e) {
                        createSnackError(getResources().getString(R.string.error_server_side));
                    }
                }
            }
        };
    }

    /**
     * Sends an OAuth2 password grant (grant_type, username, password) as form fields. It uses a
     * Basic authorization header derived from the client_secret string resource.
     */
    private void createLoginRequest(String email, String pword) {
        RequestQueue queue = MyVolley.getRequestQueue();
        Map<String,String> params = new HashMap<String,String>();
        params.put("grant_type", "password");
        params.put("username",email);
        params.put("password", pword);
        ColoocJsonObjectRequest jsonObjectRequest = new ColoocJsonObjectRequest(Request.Method.POST, ConfigURL.CREDINTIAL,params,
                loginRequestSuccessLisnter(), loginRequestErrorListener());
        jsonObjectRequest.setAuthorization(AppHelper.getBasicOAuthHeader(getString(R.string.client_secret)));
        jsonObjectRequest.setContentType("application/x-www-form-urlencoded");
        queue.add(jsonObjectRequest);
        Log.i(TAG, jsonObjectRequest.toString());
    }

    /**
     * A failed login only hides the wheel and logs; the user sees no message and stays on this
     * screen.
     */
    private Response.ErrorListener loginRequestErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressWheel.setVisibility(View.INVISIBLE);
                Log.d("Errror--->", "Error");
                if (error != null) {
                    Log.d("Errror--->", error.toString());
                }
            }
        };
    }

    /*Creating Success listener for http request*/
    private Response.Listener<JSONObject> loginRequestSuccessLisnter() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The response holds the access token, so its content is not logged
                Log.i(TAG, "Login response received");
                if (response != null) {
                    try {
                        // The token is saved before redirectLogin, so the home screen and the FCM
                        // token request can read it.
                        prefernceManager.setColoocAccessToken(response.getString("access_token"));
                        redirectLogin();
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString());
                    }
                }
            }
        };
    }

    /**
     * Starts the FCM token request, marks the login type "default" and resets the stored count to
     * 0. It then opens the home screen and finishes this activity so that back does not return to
     * sign-up.
     */
    private void redirectLogin() {
        new FCMService(this).fcmTokenRequest();
        prefernceManager.setLoginType("default");
        mPrefernceManager.setColoocCount(0);
        Intent intent = new Intent(this, ColoocHomeActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * resID must be a colour resource; ContextCompat resolves it for the current theme and API
     * level.
     */
    private void createSnackBar(String error, int resID) {
        Snackbar snackbar = Snackbar.make(snackRoot, error, Snackbar.LENGTH_SHORT);
        View snackbarView = snackbar.getView();
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbarView.setBackgroundColor(ContextCompat.getColor(this, resID));
        snackbar.show();
    }
}
