/*
 * Runs the welcome screen, where buttons open the sign-up or login screens and Facebook or Google
 * sign-in turns a provider token into an app session. Both providers answer through
 * onActivityResult, which sends the result by request code either to the Google result handler or
 * to the Facebook callback manager. On success, either path stores the login type and calls
 * createLoginRequest, which posts the provider name and token through the shared Volley queue. Its
 * listeners hide the progress wheel, then either save user data and call loginRedirect or show a
 * red snackbar.
 */
package com.synevia.prod;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.synevia.prod.utils.ConfigURL;
import com.synevia.prod.utils.FCMService;
import com.synevia.prod.utils.SharedPrefernceManager;
import com.synevia.prod.utils.StringHelper;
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
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the sign-up and login buttons only; the Google button gets its
 * own listener in googleLogin, and the Facebook button is driven by its SDK callback.
 */
public class WellcomeActivity extends Activity implements View.OnClickListener {
    private TextView tvWelcomeFooter, btnLogin;
    private Button btnCreateAccount;

    private RelativeLayout signInButton;
    // callbackManager = Facebook callbacks!
    private CallbackManager callbackManager;
    private LoginButton loginButton;
    private SharedPrefernceManager mPrefernceManager;
    /**
     * Read permissions passed to the Facebook login button in facebookLogin.
     */
    private static final String EMAIL = "email";
    private static final String PUBLIC_PROFILE = "public_profile";

    /**
     * Check Location permission
     */
    private static final int PERMISSION_REQUEST_FINE_LOCATION = 1;

    /**
     * Shown while a Google login request is in flight and hidden by both Volley listeners, so it
     * must be bound in initializeUI before any sign-in result arrives.
     */
    private ProgressWheel progressWheel;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_wellcome);
        mPrefernceManager = new SharedPrefernceManager(WellcomeActivity.this);
        Window window = this.getWindow();
        // The translucent flag is cleared and system bar drawing is switched on first, because the
        // status bar color set below only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS on
        // and translucency off.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // finally change the color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor exists only from API 21, hence the version check; older devices
            // keep the default bar.
            window.setStatusBarColor(this.getResources().getColor(R.color.main_background));
        }
        // initializeUI runs before the sign-in setup so that progressWheel and the buttons are
        // bound before any login callback can use them.
        initializeUI();
        //FACEBOOK
        facebookLogin();

        //GOOGLE
        googleLogin();
    }

    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Request code for the Google sign-in intent; onActivityResult treats any other code as a
     * Facebook result.
     */
    private static final int RC_SIGN_IN = 1001;

    /**
     * Binds the custom Google layout and builds a client that also asks for an ID token for the
     * app's Google client id; updateUI sends that ID token to the server, not the account id.
     */
    private void googleLogin() {
        signInButton = (RelativeLayout) findViewById(R.id.googleSignInButton);

        // Build a GoogleSignInOptions object to request the user's ID, email address, and basic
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
     * Starts the Google account picker; the outcome comes back to onActivityResult under
     * RC_SIGN_IN.
     */
    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Relabels a SignInButton by setting the text of its first TextView child and stopping there;
     * if there is no TextView child, nothing changes.
     */
    protected void setGooglePlusButtonText(SignInButton signInButton, String buttonText) {
        // Find the TextView that is inside of the SignInButton and set its text
        for (int i = 0; i < signInButton.getChildCount(); i++) {
            View v = signInButton.getChildAt(i);

            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                tv.setText(buttonText);
                return;
            }
        }
    }

    private void facebookLogin() {
        callbackManager = CallbackManager.Factory.create();
        loginButton = (LoginButton) findViewById(R.id.loginFacebookButton);
        loginButton.setReadPermissions(Arrays.asList(EMAIL, PUBLIC_PROFILE));

        // Ends any Facebook session left on this device each time the screen is created, so a tap
        // starts a new login with the permissions above.
        LoginManager.getInstance().logOut();
        // Callback registration
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Records facebook as the login type and sends the Facebook access token string to
                // the server; the Facebook user id is only logged.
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
     * Binds the sign-up and login views to this activity's onClick, passes the two login strings
     * to StringHelper.setUnderline and makes the footer's links respond to taps.
     */
    private void initializeUI() {
        progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
        btnCreateAccount = (Button) findViewById(R.id.btnSignUp);
        btnLogin = (TextView) findViewById(R.id.btnLogin);
        btnCreateAccount.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        tvWelcomeFooter = (TextView) findViewById(R.id.tvWelcomeFooter);

        //set under line on text field
        StringHelper.setUnderline(btnLogin, getString(R.string.already_got_an_account), getString(R.string.click_here_to_log_in));
        //set web link clickable
        tvWelcomeFooter.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onBackPressed() {
        // back navigation is disabled on this screen
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; any other id falls through and does nothing.
        switch (v.getId()) {
            case R.id.btnSignUp:
                Intent signUpIntent = new Intent(WellcomeActivity.this, SignUpActivity.class);
                startActivity(signUpIntent);
                break;

            case R.id.btnLogin:
                Intent loginIntent = new Intent(WellcomeActivity.this, LoginActivity.class);
                startActivity(loginIntent);
                break;
        }
    }

    /**
     * Google results are told apart by RC_SIGN_IN and parsed here. Every other request code goes
     * to the Facebook callback manager, which drives the LoginButton callback registered in
     * facebookLogin. super is called afterwards in both cases.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass the activity result to the Facebook SDK for processing
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private static final String TAG = WellcomeActivity.class.getSimpleName();

    /**
     * getResult throws ApiException when sign-in fails or is cancelled; both paths go through
     * updateUI, where a null account shows the failure toast.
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
     * With an account, stores google as the login type, posts the account's ID token and shows the
     * progress wheel, which the Volley listeners hide again; whether the token is present is only
     * logged.
     */
    private void updateUI(GoogleSignInAccount acct) {
        if (acct != null) {
            String g_token = acct.getIdToken();
            Log.d("G_TOKEN", g_token != null ? "received" : "null");
            mPrefernceManager.setLoginType("google");
            createLoginRequest("google", acct.getIdToken());
            progressWheel.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(this, "Failed ", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Create Social Login Network Call
     * <p>
     * * @param autProvider
     * * google / facebook
     * *
     */
    private void createLoginRequest(final String autProvider, final String authToken) {
        // Builds the body as {"code": token, "authProvider": provider}, for example {"code":
        // "abc", "authProvider": "google"}. It then queues a POST to the social login URL, and
        // Volley delivers the reply on the main thread to the listeners below. A failing put is
        // ignored, so the request goes out with whatever fields were set.
        RequestQueue requestQueue = MyVolley.getRequestQueue();
        JSONObject createRequestObj = new JSONObject();
        try {
            createRequestObj.put("code", authToken);
            createRequestObj.put("authProvider", autProvider);
        } catch (Exception e) {

        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                ConfigURL.SOCIAL_LOGIN, createRequestObj,
                loginRequestSuccessLisnter(),
                loginRequestErrorListener()
        );
        requestQueue.add(jsonObjectRequest);
        Log.i(TAG, jsonObjectRequest.toString());
    }

    /**
     * Parses json and returns the string under key, or null when the text is not a JSON object or
     * the key is absent; for example, {"error":"invalid_grant"} with key error gives
     * invalid_grant.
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
     * Reads the error field from the raw response body: invalid_grant gives the wrong-credentials
     * message and any other string gives the common one. When there is no network response, as
     * with a timeout, or the body yields no error string, a NullPointerException is raised inside
     * the try and the server-side message is shown instead.
     */
    private Response.ErrorListener loginRequestErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError PostError) {
                progressWheel.setVisibility(View.INVISIBLE);
                Log.d("Errror--->", "Error");
                if (PostError != null) {
                    try {
                        String responseBody = new String(PostError.networkResponse.data);
                        String messageError = trimMessage(responseBody, "error");
                        Log.d("Errror--->", messageError);
                        // "invalid_grant" shows the wrong-credentials message, any other error
                        // string the common error.
                        if (messageError.equals("invalid_grant")) {
                            createSnackError(getResources().getString(R.string.error_wrong_credintial));
                        } else {
                            createSnackError(getResources().getString(R.string.error_common));
                        }
                    } catch (NullPointerException e) {
                        createSnackError(getResources().getString(R.string.error_server_side));
                    }
                }
            }
        };
    }

    /**
     * Requires refresh_token, statusCode and user_id in the reply; if any is missing, getString or
     * getInt throws and the common error is shown instead of redirecting. colooc_count is optional
     * and saved only when present, and statusCode is passed on to pick the next screen.
     */
    private Response.Listener<JSONObject> loginRequestSuccessLisnter() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressWheel.setVisibility(View.INVISIBLE);
                Log.i("LOgin -->", "response received");
                if (response != null) {
                    try {
                        String refreshToken = response.getString("refresh_token");
                        int statusCode = response.getInt("statusCode");
                        mPrefernceManager.setUserId(response.getString("user_id"));
                        if (response.has("colooc_count")) {
                            int coloocCount = response.getInt("colooc_count");
                            mPrefernceManager.setColoocCount(coloocCount);
                        }
                        loginRedirect(response, statusCode);
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString());
                        createSnackError(getResources().getString(R.string.error_common));
                    }
                }
            }
        };
    }

    /**
     * Post Login redirect to appropriate activity
     *
     * @param response
     * @param statusCode
     */
    private void loginRedirect(JSONObject response, int statusCode) {
        // access_token is required and saved before any redirect, while email, firstName and
        // lastName are optional and default to empty strings. The FCM token request starts once
        // the token is stored. statusCode 201 opens SocialUpdateActivity with the three values as
        // extras; any other code, such as 200, opens the home screen.
        SharedPrefernceManager sharedpref = new SharedPrefernceManager(WellcomeActivity.this);
        String email = "", firstName = "", lastName = "";
        try {
            sharedpref.setColoocAccessToken(response.getString("access_token"));
            //get email according to login type
            if (response.has("email")) {
                email = response.getString("email");
            }
            if (response.has("firstName")) {
                firstName = response.getString("firstName");
            }
            if (response.has("lastName")) {
                lastName = response.getString("lastName");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            createSnackError(getResources().getString(R.string.error_common));
            return;
        }
        FCMService fcmServiceObj = new FCMService(WellcomeActivity.this);
        fcmServiceObj.fcmTokenRequest();
        Log.d("Response", "statusCode=" + statusCode);
        if (statusCode == 201) {
            Intent updateSocialInfo = new Intent(WellcomeActivity.this, SocialUpdateActivity.class);
            updateSocialInfo.putExtra("com.spara.email", email);
            updateSocialInfo.putExtra("com.spara.firstname", firstName);
            updateSocialInfo.putExtra("com.spara.lastname", lastName);
            startActivity(updateSocialInfo);
        } else {
            Intent mainform = new Intent(WellcomeActivity.this, ColoocHomeActivity.class);
            startActivity(mainform);
        }
    }

    /**
     * Show error message in a red snackbar
     *
     * @param message error response message.
     */
    private void createSnackError(String message) {
        // Anchors the snackbar to the activity content view, then recolors the snackbar's own text
        // view white and its background red before showing it.
        Snackbar mSnackBar = Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT);
        ViewGroup contentLay = (ViewGroup) mSnackBar.getView();
        TextView mSnackTextView = (TextView) contentLay.findViewById(R.id.snackbar_text);
        mSnackTextView.setTextColor(Color.WHITE);
        contentLay.setBackgroundColor(getResources().getColor(R.color.red));
        mSnackBar.show();
    }
}
