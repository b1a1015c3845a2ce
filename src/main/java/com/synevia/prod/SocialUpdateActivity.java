/*
 * Lets the user finish a profile update with first name, surname, email and phone, then sends it
 * for the stored user id. Intent extras prefill the fields. Each text change re-runs the check
 * that enables the submit button, and the email field is locked when an email was passed in. On
 * submit, connectivity and the phone number are checked, the spinner is shown, and a JSON POST
 * goes to the shared Volley queue with the bearer token from preferences. The success listener
 * opens the home screen only when the body is exactly "0"; the error listener hides the spinner
 * and shows a red snackbar.
 */
package com.synevia.prod;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.synevia.prod.utils.ColoocConstants;
import com.synevia.prod.utils.ConfigURL;
import com.synevia.prod.utils.ConnectivityChecker;
import com.synevia.prod.utils.EmailValidator;
import com.synevia.prod.utils.PermissionManager;
import com.synevia.prod.utils.SharedPrefernceManager;
import com.synevia.prod.utils.StringHelper;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own TextWatcher for the name and email fields, and as the click listener for the
 * submit button and the toolbar back icon.
 */
public class SocialUpdateActivity extends Activity implements TextWatcher, View.OnClickListener {
    private Toolbar mToolbar;
    private ConnectivityChecker connectivityChecker;
    private EditText etEmail, etPword,etFirstName,etSurName,etMobileNumber;
    private CheckBox cbShowPword;
    private Button btnSign;
    private ImageView ibBack;
    private CoordinatorLayout snackRoot;
    private ProgressWheel progressWheel;
    private String TAG = SocialUpdateActivity.class.getSimpleName();
    /**
     * Read from the intent extra in onCreate, with REDIRECT_DEFAULT used when the extra is absent.
     */
    private int redirectType;
    /**
     * Prefill values taken from intent extras; any of them may be null when the caller did not
     * supply it.
     */
    private String email, firstName, lastName;
    private SharedPrefernceManager sharedPrefernceManager;
    private PermissionManager mPermissionManager;
    private ProgressDialog progressDialog;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_update);
        redirectType = getIntent().getIntExtra("com.spara.activity.redirect", ColoocConstants.REDIRECT_DEFAULT);
        // A missing extra gives null here; setupUI treats null the same as empty and leaves the
        // email field editable.
        email = getIntent().getStringExtra("com.spara.email");
        firstName = getIntent().getStringExtra("com.spara.firstname");
        // Bound here, before setupUI, because setupUI prefills this field and the email Next
        // action moves focus to it; binding it later would throw a NullPointerException inside
        // setupUI.
        etMobileNumber = (EditText) findViewById(R.id.etMobileNumber);
        lastName = getIntent().getStringExtra("com.spara.lastname");
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // setStatusBarColor needs API 21, so older devices keep the default status bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(getResources().getColor(R.color.main_back_dark));
        }
        setupUI();
        // Created after setupUI because it is only read when a request is built, for the user id
        // and the access token.
        sharedPrefernceManager = new SharedPrefernceManager(SocialUpdateActivity.this);
        mPermissionManager = new PermissionManager(this);
        // Permissions are requested at creation; the system's answer comes back through
        // onRequestPermissionsResult below.
        mPermissionManager.checkPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the result to the same PermissionManager that made the request, so it can match
        // the request code.
        mPermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Binds the views, prefills them from the intent extras and wires the listeners. The password
     * field and checkbox are never bound here, so etPword stays null; a valid email moves focus on
     * to the phone number.
     */
    private void setupUI() {
        connectivityChecker = new ConnectivityChecker(SocialUpdateActivity.this);
        mToolbar = (Toolbar) findViewById(R.id.signUpToolbar);
        etFirstName = (EditText) findViewById(R.id.etFirstNme);
        etSurName = (EditText) findViewById(R.id.etSurname);
        etEmail = (EditText) findViewById(R.id.etEmail);
        btnSign = (Button) findViewById(R.id.btnSign);
        snackRoot = (CoordinatorLayout) findViewById(R.id.snackRoot);
        progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel_sign);
        // The back icon is looked up inside the toolbar rather than from the activity root.
        ibBack = (ImageView) mToolbar.findViewById(R.id.ibBackSignUp);
        ibBack.setOnClickListener(this);
        etEmail.getBackground().setColorFilter(getResources().getColor(R.color.text_grey), PorterDuff.Mode.SRC_ATOP);
        etEmail.setText(email);
        etFirstName.setText(firstName);
        etSurName.setText(lastName);

        // A supplied email is locked so only the other fields can change; with no email the user
        // must type one, and it must pass EmailValidator before submit is enabled.
        if (email == null || email.isEmpty()) {
            etEmail.setEnabled(true);
        } else {
            etEmail.setEnabled(false);
        }
        // All three listeners lead to afterTextChanged and then to enableDisableBtnSign. The phone
        // field is not watched, so its validity is only checked on click.
        etFirstName.addTextChangedListener(this);
        etSurName.addTextChangedListener(this);
        etEmail.addTextChangedListener(this);
        etEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Next action is handled. An invalid email keeps focus and shows a red
                // snackbar, a valid one moves focus to the phone field, and any other action
                // returns false so default handling runs.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (!EmailValidator.isValidEmail(etEmail.getText().toString())) {
                        Snackbar snackbar = Snackbar.make(snackRoot, "Enter valid email", Snackbar.LENGTH_SHORT);
                        ViewGroup group = (ViewGroup) snackbar.getView();
                        TextView snackText = (TextView) group.findViewById(R.id.snackbar_text);
                        snackText.setTextColor(Color.WHITE);
                        group.setBackgroundColor(getResources().getColor(R.color.red));
                        snackbar.show();
                    } else {
                        etMobileNumber.requestFocus();
                    }
                    // Return true will not close the keyboard soon after the entering.
                    return true;
                }
                return false;
            }
        });


        // The setText calls above run before the watchers are added and fire no callback, so this
        // first evaluation is what enables the button when all prefilled values are already valid.
        enableDisableBtnSign();
        // Seeds the phone field with the value from StringHelper.getCountryZipCode; it is checked
        // as a phone number only on submit.
        etMobileNumber.setText(StringHelper.getCountryZipCode(SocialUpdateActivity.this));
        btnSign.setOnClickListener(this);
    }

    /**
     * A null transformation shows plain text; a new PasswordTransformationMethod masks the
     * characters again.
     */
    private void showHidePassword(boolean isChecked) {
        if (isChecked) {
            etPword.setTransformationMethod(null);
        } else {
            etPword.setTransformationMethod(new PasswordTransformationMethod());
        }
    }

    /**
     * Enables submit only when first name, surname and email are all non-empty and the email
     * passes EmailValidator; any other combination disables it. The phone number plays no part
     * here.
     */
    private void enableDisableBtnSign() {
        if (!etFirstName.getText().toString().isEmpty() && !etSurName.getText().toString().isEmpty()
                && !etEmail.getText().toString().isEmpty() && EmailValidator.isValidEmail(etEmail.getText().toString())) {
            btnSign.setEnabled(true);
        } else {
            btnSign.setEnabled(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after a change to any watched field, whichever it is, so the button state always
        // reflects all three fields together.
        enableDisableBtnSign();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnSign) {
            // Connectivity is checked first, so when offline the phone number is not validated and
            // only the connectivity message appears.
            if (connectivityChecker.isInternetAvailable()) {

                // The spinner is shown only when a request will actually be queued; each of the
                // two listeners hides it again.
                if (StringHelper.isValidPhoneNumber(etMobileNumber.getText().toString())) {
                    progressWheel.setVisibility(View.VISIBLE);
                    createUpdateUserRequest(etFirstName.getText().toString(), etSurName.getText().toString(),
                            etEmail.getText().toString(),etMobileNumber.getText().toString());
                }else {
                    createSnackBar(getString(R.string.invalid_phone_number),R.color.red);
                }


            } else {
                createSnackBar("No internet connectivity", R.color.red);
            }

        } else if (id == R.id.ibBackSignUp) {
            onBackPressed();
        }
    }

    private void createUpdateUserRequest(final String fName, final String lName,
                                         final String eId,final String pNumber) {
        RequestQueue newRequestQueue = MyVolley.getRequestQueue();
        JSONObject jsonParam = new JSONObject();
        try {
            // The id comes from preferences, not from the form, so the update applies to the
            // stored user.
            jsonParam.put("id", sharedPrefernceManager.getUserId());
            jsonParam.put("firstName", fName);
            jsonParam.put("lastName", lName);
            jsonParam.put("email", eId);
            jsonParam.put("phoneNumber", pNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Serialized once here; the anonymous request captures this string and getBody encodes it
        // when Volley sends the request.
        final String mRequestBody = jsonParam.toString();
        StringRequest updateRequest = new StringRequest(Request.Method.POST,
                ConfigURL.UPDATE_USER,
                updateUserSuccessListener(),
                updateUserErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Uses the first system locale rather than the app's own configuration, so a
                // device set to French sends "fr".
                Locale current = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
                // The token is read each time Volley asks for headers, not when the request object
                // is built.
                params.put("Authorization", "Bearer " + sharedPrefernceManager.getColoocAccessToken());
                params.put("Accept-Language", current.getLanguage());
                params.put("User-Agent", "Android :" + Build.VERSION.RELEASE);
                params.put("x-app-type", "cpod");
                return params;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // Encoded as UTF-8 to match the charset declared in getBodyContentType.
                    return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
                            mRequestBody, "utf-8");
                    return null;
                }
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Defaults to an empty body, so a response whose charset cannot be decoded still
                // goes to the success listener, which ignores it because it is not "0".
                String responseString = "";
                if (response != null) {
                    try {
                        responseString = new String(response.data,
                                HttpHeaderParser.parseCharset(response.headers));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                // The decoded text is always delivered as a success, with cache metadata taken
                // from the response headers.
                return Response.success(responseString, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        // Volley runs the request off the main thread and delivers both listeners on the main
        // thread, so they can touch views directly.
        newRequestQueue.add(updateRequest);
    }

    /**
     * The spinner is always hidden, and a network or HTTP error shows the server-side message.
     */
    private Response.ErrorListener updateUserErrorListener() {
        Response.ErrorListener listener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Hidden before anything else, so the spinner clears on every error callback, even
                // when error is null.
                progressWheel.setVisibility(View.INVISIBLE);
                if (error != null) {
                    createSnackBar(getResources().getString(R.string.error_server_side), R.color.red);
                }
            }
        };
        return listener;
    }

    private Response.Listener<String> updateUserSuccessListener() {
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressWheel.setVisibility(View.INVISIBLE);
                Log.i("UPDATE -->", response.toString());

                // An exact match is required: any other body, including "0" with whitespace,
                // leaves the form open with no message.
                if (response.toString().equals("0")) {
                    createSnackBar(getResources().getString(R.string.success_update), R.color.teal);
                    Intent home = new Intent(SocialUpdateActivity.this, ColoocHomeActivity.class);
                    startActivity(home);
                    // Finishing after starting the home screen removes this form from the back
                    // stack, so Back does not return to it.
                    finish();

                }

            }
        };

        return listener;
    }

    /**
     * colorIds is a colour resource id, resolved through ContextCompat before it is applied to the
     * snackbar background.
     */
    private void createSnackBar(String message, int colorIds) {
        Snackbar snackbar = Snackbar.make(snackRoot, message, Snackbar.LENGTH_SHORT);
        ViewGroup group = (ViewGroup) snackbar.getView();
        TextView snackText = (TextView) group.findViewById(R.id.snackbar_text);
        snackText.setTextColor(Color.WHITE);
        group.setBackgroundColor(ContextCompat.getColor(SocialUpdateActivity.this, colorIds));
        snackbar.show();

    }



    /**
     * Parses json and returns the value under key; getString also turns non-string values into
     * text. For example, '{"message":"Bad"}' with key "message" gives "Bad". Invalid JSON or a
     * missing key gives null.
     */
    public String trimMessage(String json, String key) {
        String trimmedString = null;
        try {
            JSONObject obj = new JSONObject(json);
            trimmedString = obj.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return trimmedString;
    }
}
