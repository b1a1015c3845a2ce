/*
 * Asks the server to send a password-reset email to an address typed by the user. The send button
 * is enabled only while the field holds an address that EmailValidator accepts, and a TextWatcher
 * re-checks this after each edit. A tap while online queues a JSON POST carrying the address as
 * stringParam and disables the button. The raw string reply "-10" shows the invalid-email snackbar
 * and "0" shows the success snackbar; any other reply is only logged. A failed request re-enables
 * the button and shows the common error.
 */
package com.synevia.prod;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.android.volley.toolbox.StringRequest;
import com.synevia.prod.utils.ConfigURL;
import com.synevia.prod.utils.ConnectivityChecker;
import com.synevia.prod.utils.EmailValidator;
import com.synevia.prod.utils.SharedPrefernceManager;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestPasswordActivity extends Activity {
    private ConnectivityChecker connectivityChecker;
    private SharedPrefernceManager prefernceManager;
    private Toolbar toolbar;
    private ImageButton ibBackPassword;
    private CoordinatorLayout snackRoot;
    private EditText edUserName;
    private Button btnReset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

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

        // Must come before setContentView, which is called next.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_request_password);

        setUpUI();
    }

    /**
     * edUserName and btnReset must both be assigned before the first enableDisableBtnSign call,
     * because that method reads one and changes the other.
     */
    private void setUpUI() {

        connectivityChecker = new ConnectivityChecker(this);
        prefernceManager = new SharedPrefernceManager(this);
        toolbar = findViewById(R.id.restPwordToolbar);
        ibBackPassword = toolbar.findViewById(R.id.ibBackPassword);
        btnReset = findViewById(R.id.btnSendRequest);
        snackRoot = findViewById(R.id.snackResetPword);

        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button is disabled once the request is queued to stop a second send. A reply
                // does not enable it again, only a failed request or a change of the email text.
                if (connectivityChecker.isInternetAvailable()){

                    // The request body reads the address from the field at this moment.
                    createEmailRequest();
                    btnReset.setEnabled(false);

                }else {


                    createSnackBar(R.color.red,getResources().getString(R.string.no_internet));

                }

            }
        });

        ibBackPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only closes this screen, which returns to the one that opened it.
                finish();

            }
        });


        // email
        edUserName = findViewById(R.id.etPasswordMail);

        // Sets the starting state, so an empty field leaves the button disabled.
        enableDisableBtnSign();

        edUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Runs after every edit, so changing the text can enable the button again while an
                // earlier request is still pending.
                enableDisableBtnSign();

            }
        });




    }

    /**
     * Enables the button only for non-empty text that EmailValidator.isValidEmail accepts.
     */
    private void enableDisableBtnSign() {

        if (edUserName.getText().toString().isEmpty() || !EmailValidator.isValidEmail(edUserName.getText().toString())){

            btnReset.setEnabled(false);

        }else {

            btnReset.setEnabled(true);
        }

    }


    private void createEmailRequest() {

        RequestQueue requestQueue = MyVolley.getRequestQueue();
        JSONObject object = new JSONObject();
        try {

            object.put("stringParam", edUserName.getText().toString());


        } catch (JSONException e) {

            e.printStackTrace();
        }

        // Serialized once and captured by getBody below.
        final String mRequestBody = object.toString();


        StringRequest myReq = new StringRequest(Request.Method.POST,
                ConfigURL.SEND_PWORD_EMAIL,
                sendPasswordEmailSuccessListener(),
                sendPasswordEmailErrorListener()) {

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
                // Stays "" if charset decoding fails, and "" matches neither reply code checked by
                // the success listener.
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


    private Response.Listener<String> sendPasswordEmailSuccessListener() {

        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.i("Mail success",response);

                // Matching is by exact string, so "-10" and "0" must arrive without surrounding
                // whitespace or quotes.
                if (response.equals("-10")){

                    createSnackBar(R.color.red,getResources().getString(R.string.error_invalid_email));

                }else if (response.equals("0")){

                    createSnackBar(R.color.teal,getResources().getString(R.string.reset_password_success));

                }


            }
        };
    }

    /**
     * Errors are logged and shown as the common error, and the button is enabled again for a retry.
     */
    private Response.ErrorListener sendPasswordEmailErrorListener() {

        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.d("Errror--->","Error");

                if (error != null) {

                    Log.d("Errror--->",error.toString());
                }
                btnReset.setEnabled(true);
                createSnackBar(R.color.red,getResources().getString(R.string.error_common));
            }
        };
    }

    /**
     * Takes the color resource id first and the message second, the reverse of the account
     * screen's helper.
     */
    private void createSnackBar(int color,String message) {

        Snackbar snackbar = Snackbar.make(snackRoot, message, Snackbar.LENGTH_SHORT);
        ViewGroup group = (ViewGroup) snackbar.getView();
        TextView textView = group.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        group.setBackgroundColor(ContextCompat.getColor(this, color));
        snackbar.show();
    }
}
