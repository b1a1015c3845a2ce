/*
 * Signs the user in by email and password, by Facebook or by Google, and on success opens
 * ColoocHomeActivity. Email login posts a form-encoded password grant to ConfigURL.CREDINTIAL with
 * a Basic authorization header. The social routes post the provider name and its token as JSON to
 * ConfigURL.SOCIAL_LOGIN. All routes share one success listener, which stores user data and hands
 * the response to loginRedirect, and one error listener, which turns the server's error code into
 * a red snackbar. Google and Facebook results both arrive in onActivityResult, which tells them
 * apart by request code.
 */
package com.synevia.prod;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.synevia.prod.network.ColoocJsonObjectRequest;
import com.synevia.prod.utils.AppHelper;
import com.synevia.prod.utils.ConfigURL;
import com.synevia.prod.utils.ConnectivityChecker;
import com.synevia.prod.utils.EmailValidator;
import com.synevia.prod.utils.FCMService;
import com.synevia.prod.utils.PermissionManager;
import com.synevia.prod.utils.SharedPrefernceManager;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself is the TextWatcher on both input fields, so an edit to either one re-runs
 * enableDisableBtnSign through afterTextChanged.
 */
public class LoginActivity extends Activity implements TextWatcher {

    private static final String EMAIL = "email";
    private static final String PUBLIC_PROFILE = "public_profile";
    private final String TAG = LoginActivity.class.getSimpleName();
    private static final int PERMISSION_REQUEST_FINE_LOCATION = 1;
    private ProgressWheel progressWheel;
    private CoordinatorLayout snackRoot;
    private ImageButton btnBack;
    private ConnectivityChecker connectivityChecker;
    private TextView tvPassForgot;
    private EditText etSignInEmail, etSignPword;
    private Button btnSignIn;
    private SharedPrefernceManager mPrefernceManager;
    private ProgressDialog Pd;
    private PermissionManager mPermissionManager;
    private LoginButton loginButton;
    private RelativeLayout signInButton;
    private CallbackManager callbackManager;

    private GoogleSignInClient mGoogleSignInClient;

    /**
     * Request code for the Google sign-in intent. onActivityResult uses it to route that result to
     * handleSignInResult; every other code goes to the Facebook callbackManager.
     */
    private static final int RC_SIGN_IN = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(getResources().getColor(R.color.main_back_dark));
        }

        mPrefernceManager = new SharedPrefernceManager(this);
        // setupUI creates mPermissionManager, so it must run before checkPermissions on the next
        // line, or that call would hit a null field.
        setupUI();
        mPermissionManager.checkPermissions();
        googleLogin();
        facebookLogin();


    }

    /**
     * Requests email and public_profile read permissions on the Facebook button. On success it
     * saves the login type "facebook" and sends the Facebook access token string through the
     * social createLoginRequest.
     */
    private void facebookLogin() {

        // callbackManager must exist before any result reaches onActivityResult, which forwards
        // every non-Google result to it.
        callbackManager = CallbackManager.Factory.create();
        loginButton = (LoginButton) findViewById(R.id.loginFacebookButton);
        loginButton.setReadPermissions(Arrays.asList(EMAIL, PUBLIC_PROFILE));
        // logOut drops any stored Facebook session, so each tap on the button goes through the
        // Facebook login flow again.
        LoginManager.getInstance().logOut();
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Only the Facebook user id is logged, not the token.
                Log.d("Login", "" + loginResult.getAccessToken().getUserId());
                mPrefernceManager.setLoginType("facebook");
                createLoginRequest("facebook", loginResult.getAccessToken().getToken());
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
            }
        });
    }

    /**
     * requestIdToken with R.string.google_client_id is what makes getIdToken in updateUI return a
     * token. Without it, the token sent to the server would be null. Tapping the layout starts
     * signIn.
     */
    private void googleLogin() {
        signInButton = (RelativeLayout) findViewById(R.id.googleSignInButton);

        // Configure sign-in to request the user's ID, email address, and basic
// profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(getString(R.string.google_client_id))
                .build();

// Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });

    }

    /**
     * Opens the Google account chooser. Its result comes back to onActivityResult with RC_SIGN_IN.
     */
    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * this method sets up all ui, assign event and object
     */
    private void setupUI() {
        connectivityChecker = new ConnectivityChecker(this);
        tvPassForgot = (TextView) findViewById(R.id.tvForgorPword);
        // append(" ", 0, 1) adds characters 0 to 1 of " ", which is a single trailing space.
        tvPassForgot.append(" ", 0, 1);

        tvPassForgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RequestPasswordActivity.class);
                startActivity(intent);
            }
        });

        btnBack = (ImageButton) findViewById(R.id.ibBackSignIn);
        progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
        etSignInEmail = (EditText) findViewById(R.id.etSignInEmail);
        etSignPword = (EditText) findViewById(R.id.etSignPword);

        mPermissionManager = new PermissionManager(this);
        etSignInEmail.addTextChangedListener(this);
        etSignPword.addTextChangedListener(this);
        snackRoot = (CoordinatorLayout) findViewById(R.id.rootSnack);

        btnSignIn = (Button) findViewById(R.id.btnSignTo);
        // Runs once during setup, so the button starts disabled while both fields are empty.
        enableDisableBtnSign();
        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: connectivity first, then location status. The first one
                // that fails picks the snackbar message. Only when both pass is the password login
                // sent and the wheel shown.
                if (!connectivityChecker.isInternetAvailable()) {
                    createSnackError(getResources().getString(R.string.no_internet));
                } else if (!mPermissionManager.checkLocationStatus()) {
                    createSnackError(getResources().getString(R.string.error_location_availability));
                } else {
                    createLoginRequest();
                    progressWheel.setVisibility(View.VISIBLE);
                }
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Pressing Enter in the password field submits with the same checks as the button. It acts
        // only on ACTION_DOWN, so one press sends at most one request. It requires only that both
        // fields be non-empty; the email format test from enableDisableBtnSign is not applied on
        // this path.
        etSignPword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if (!etSignPword.getText().toString().isEmpty() && !etSignInEmail.getText().toString().isEmpty()) {
                        if (!connectivityChecker.isInternetAvailable()) {
                            createSnackError(getResources().getString(R.string.no_internet));
                        } else if (!mPermissionManager.checkLocationStatus()) {
                            createSnackError(getResources().getString(R.string.error_location_availability));
                        } else {
                            createLoginRequest();
                            progressWheel.setVisibility(View.VISIBLE);
                        }

                    }
                    // Enter is consumed even when a field is empty, so nothing is sent and no
                    // other handler sees the key.
                    return true;
                } else {
                    return false;
                }
            }
        });
        // Same submit for the keyboard's Done action. Any other editor action returns false and
        // gets the default handling.
        etSignPword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (!etSignPword.getText().toString().isEmpty() && !etSignInEmail.getText().toString().isEmpty()) {
                        if (!connectivityChecker.isInternetAvailable()) {
                            createSnackError(getResources().getString(R.string.no_internet));
                        } else if (!mPermissionManager.checkLocationStatus()) {
                            createSnackError(getResources().getString(R.string.error_location_availability));
                        } else {
                            createLoginRequest();
                            progressWheel.setVisibility(View.VISIBLE);
                        }

                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * show snack bar has error message as massage argument
     *
     * @param msg
     */
    private void createSnackError(String msg) {

        // Shows a short snackbar inside rootSnack. It finds the message view through the design
        // library's snackbar_text id to make the text white, then paints the bar red.
        Snackbar snackbar = Snackbar.make(snackRoot, msg, Snackbar.LENGTH_SHORT);
        ViewGroup group = (ViewGroup) snackbar.getView();
        TextView textViewTop = (TextView) group.findViewById(R.id.snackbar_text);
        textViewTop.setTextColor(Color.WHITE);
        group.setBackgroundColor(getResources().getColor(R.color.red));
        snackbar.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Google result is unpacked here. Any other request code is passed to callbackManager,
        // which completes the Facebook login and fires the registered callback. super runs after
        // either branch.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands permission results to mPermissionManager; the activity adds no handling of its
        // own.
        mPermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * getResult(ApiException.class) throws when sign-in did not succeed. The status code is logged
     * and updateUI(null) shows the failure toast.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            updateUI(account);
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.e(TAG, "signInResult:failed code=" + e.getStatusCode());
            updateUI(null);
        }
    }

    /**
     * A non-null account sends its ID token to the server as provider "google" and shows the
     * wheel. The login type is saved here because the success listener stores it only for
     * "default". A null account only shows a toast.
     */
    private void updateUI(GoogleSignInAccount account) {
        if (account != null) {
            String id = account.getIdToken();
            // Logs only whether a token arrived, not its value.
            Log.d("G_TOKEN", "id token received: " + (id != null));
            mPrefernceManager.setLoginType("google");
            createLoginRequest("google",account.getIdToken());
            progressWheel.setVisibility(View.VISIBLE);

        } else {
            Toast.makeText(this, "Failed ", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * this method make login request on created payload json
     */
    private void createLoginRequest(String authProvider,String code) {
        // The body is JSON with the token under "code" and the provider under "authProvider", for
        // example {"code":"<token>","authProvider":"google"}. The success listener receives the
        // provider name, so the typed email and password are not stored for social logins.
        RequestQueue requestQueue = MyVolley.getRequestQueue();

        JSONObject payLoad = new JSONObject();
        try {
            payLoad.put("code", code);
            payLoad.put("authProvider", authProvider);
        } catch (Exception e) {

        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                ConfigURL.SOCIAL_LOGIN, payLoad, loginRequestSuccessLisnter(authProvider),
                loginRequestErrorListener());
        requestQueue.add(request);
        Log.i(TAG, request.toString());
    }



    /**
     * Sends grant_type=password with username and password taken straight from the two fields.
     * ColoocJsonObjectRequest carries them as form fields, with a Basic header built by
     * AppHelper.getBasicOAuthHeader from R.string.client_secret. The success listener is tagged
     * "default".
     */
    private void createLoginRequest() {
        RequestQueue requestQueue = MyVolley.getRequestQueue();

        HashMap<String, String> payLoad = new HashMap<String, String>();
        payLoad.put("grant_type", "password");
        payLoad.put("username", etSignInEmail.getText().toString());
        payLoad.put("password", etSignPword.getText().toString());


        ColoocJsonObjectRequest request = new ColoocJsonObjectRequest(Request.Method.POST,
                ConfigURL.CREDINTIAL, payLoad, loginRequestSuccessLisnter("default"),
                loginRequestErrorListener());
        request.setAuthorization(AppHelper.getBasicOAuthHeader(getString(R.string.client_secret)));
        request.setContentType("application/x-www-form-urlencoded");
        requestQueue.add(request);
        Log.i(TAG, request.toString());
    }

    /**
     * Returns the string under key in json, or null when json is not a JSON object or lacks the
     * key, because getString throws JSONException in both cases. Example: json
     * {"error":"invalid_grant"} with key "error" returns "invalid_grant".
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

    /**
     * this method is a error listener of login request
     */
    private Response.ErrorListener loginRequestErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The wheel is hidden first, so every error path ends with it hidden.
                progressWheel.setVisibility(View.INVISIBLE);
                Log.d("Errror--->", "Error");
                if (error != null) {
                    try {
                        // networkResponse is null when no HTTP response arrived. trimMessage
                        // returns null when the body has no "error" field. Either way a
                        // NullPointerException follows, and it is caught below and shown as the
                        // server-side error message.
                        String responseBody = new String(error.networkResponse.data);

                        String errorCode = trimMessage(responseBody, "error");
                        Log.d("Errror--->", errorCode);
                        // "invalid_grant" means the server rejected the credentials, which shows
                        // the wrong-credential message. Any other code, such as "invalid_request",
                        // shows the common error.
                        if (errorCode.equals("invalid_grant")) {
                            createSnackError(getResources().getString(R.string.error_wrong_credintial));
                        } else {
                            createSnackError(getResources().getString(R.string.error_common));
                        }
                    } catch (NullPointerException ne) {
                        createSnackError(getResources().getString(R.string.error_server_side));
                    }
                }
            }
        };
    }

    /**
     * this method is a response listener for login request; only the e-mail login ("default")
     * stores the typed credentials
     */
    private Response.Listener<JSONObject> loginRequestSuccessLisnter(final String loginType) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("LOgin -->", "response received");
                if (response != null) {
                    try {
                        // Both "refresh_token" and "user_id" must be present. If either is
                        // missing, getString throws, the exception is only logged, and no redirect
                        // happens.
                        String refreshToken = response.getString("refresh_token");
                        mPrefernceManager.setUserId(response.getString("user_id"));
                        // colooc_count is optional. When it is absent, setColoocCount is not
                        // called.
                        if (response.has("colooc_count")) {
                            int count = response.getInt("colooc_count");
                            mPrefernceManager.setColoocCount(count);
                        }
                        if (loginType.equals("default")) {
                            mPrefernceManager.setUserName(etSignInEmail.getText().toString());
                            mPrefernceManager.setPassword(etSignPword.getText().toString());
                            mPrefernceManager.setLoginType("default");
                        }
                        // Social and email logins both reach home only through this call.
                        loginRedirect(response);

                    } catch (JSONException je) {
                        Log.e(TAG, je.toString());
                    }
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
        // Trades a refresh token for an access token with grant_type=refresh_token at the same
        // CREDINTIAL endpoint. It uses the same Basic header and form encoding as the password
        // login.
        RequestQueue requestQueue = MyVolley.getRequestQueue();
        HashMap<String, String> payLoad = new HashMap<String, String>();
        payLoad.put("grant_type", "refresh_token");
        payLoad.put("refresh_token", refreshToken);
        ColoocJsonObjectRequest request = new ColoocJsonObjectRequest(Request.Method.POST,
                ConfigURL.CREDINTIAL, payLoad, accessTockenRequestSuccessLisnter(),
                accessTockenRequestErrorListener());
        request.setAuthorization(AppHelper.getBasicOAuthHeader(getString(R.string.client_secret)));
        request.setContentType("application/x-www-form-urlencoded");
        requestQueue.add(request);
    }

    /**
     * method to make error response listener of access token request
     */
    private Response.ErrorListener accessTockenRequestErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors on this request only hide the wheel and log; the user sees no message.
                progressWheel.setVisibility(View.INVISIBLE);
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
                // Hides the wheel, then hands the response to loginRedirect, which reads its
                // access_token.
                progressWheel.setVisibility(View.INVISIBLE);

                Log.i(TAG, "access token response received");
                if (response != null) {
                    loginRedirect(response);
                }
            }
        };
    }

    /**
     * method to save data and redirect to home activity
     *
     * @param response
     */
    private void loginRedirect(JSONObject response) {
        // A separate SharedPrefernceManager is created here for this call. If "access_token" is
        // missing, the exception is printed and the redirect still goes ahead. FCM token
        // registration starts next. finish removes this screen, so Back from the home screen does
        // not return to login.
        SharedPrefernceManager mPrefernceManager = new SharedPrefernceManager(this);
        try {
            mPrefernceManager.setColoocAccessToken(response.getString("access_token"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FCMService fcmService = new FCMService(this);
        fcmService.fcmTokenRequest();
        finish();
        Intent homeIntent = new Intent(this, ColoocHomeActivity.class);
        startActivity(homeIntent);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Enables the button only when both fields are non-empty and EmailValidator.isValidEmail
     * accepts the email. For example, a filled email with an empty password always disables it,
     * whatever the validator says.
     */
    private void enableDisableBtnSign() {
        if (!etSignInEmail.getText().toString().isEmpty() && !etSignPword.getText().toString().isEmpty()
                && EmailValidator.isValidEmail(etSignInEmail.getText().toString())) {

            btnSignIn.setEnabled(true);
        } else {
            btnSignIn.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // beforeTextChanged and onTextChanged do nothing, because the check needs only the final
        // text of both fields.
        enableDisableBtnSign();
    }
}
