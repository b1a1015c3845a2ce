/*
 * Runs tracker activation as a chain of two requests. The typed IMEI is looked up first, and only
 * that lookup's success callback sends the activation. The activation's success callback reads the
 * tracker from the answer and hands its identifiers to the next screen. Any failed request or
 * unreadable answer goes through showError, which re-enables the button and shows a red snackbar.
 * The disabled button is the only guard against starting the chain twice.
 */
package com.synevia.prod;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.synevia.prod.utils.ApiManager;
import com.synevia.prod.utils.ColoocConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a tracker: the user enters its IMEI, the tracker is looked up and activated, then
 * UpdateColoocActivity names it and sets its category.
 */
public class ActivationActivity extends Activity {

    private CoordinatorLayout snackRoot;
    private EditText etImei;
    private Button btnActivate;
    private ImageButton ibBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation);
        snackRoot = (CoordinatorLayout) findViewById(R.id.snackRoot);
        etImei = (EditText) findViewById(R.id.etImei);
        btnActivate = (Button) findViewById(R.id.btnActivate);
        ibBack = (ImageButton) findViewById(R.id.ibBack);

        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btnActivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button stays disabled until the chain ends, so a second tap cannot send a
                // second lookup. showError is the only place that enables it again; on success the
                // screen finishes instead.
                btnActivate.setEnabled(false);
                ApiManager.getInstance(ActivationActivity.this).getTrackerMacAddress(etImei.getText().toString(),
                        trackerSuccessListener(), errorListener(), ActivationActivity.this);
            }
        });
    }

    /**
     * The tracker exists: activate it.
     */
    private Response.Listener<JSONObject> trackerSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("tracker -->", response.toString());
                // The IMEI is read from the field again here rather than carried over from the
                // lookup, so the activation uses whatever text the field holds when the lookup
                // answers.
                ApiManager.getInstance(ActivationActivity.this).activateTracker(etImei.getText().toString(),
                        activationSuccessListener(), errorListener(), ActivationActivity.this);
            }
        };
    }

    /**
     * The tracker is on: name it and set its category.
     */
    private Response.Listener<JSONObject> activationSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("activation -->", response.toString());
                try {
                    // The tracker sits under "object". If that key or any of the three string
                    // fields below is missing, JSONException is thrown, which ends in showError
                    // instead of starting the next screen.
                    JSONObject tracker = response.getJSONObject("object");
                    Intent intent = new Intent(ActivationActivity.this, UpdateColoocActivity.class);
                    intent.putExtra("coloocId", tracker.getString("coloocId"));
                    intent.putExtra("caller", ColoocConstants.UPDATE_CALLER_ACTI);
                    intent.putExtra("imei", tracker.getString("imei"));
                    intent.putExtra("trackerType", tracker.getString("trackerType"));
                    startActivity(intent);
                    // Finishing after starting the next screen keeps this one out of the back
                    // stack, so going back from the next screen does not return to the IMEI form.
                    finish();
                } catch (JSONException e) {
                    showError();
                }
            }
        };
    }

    /**
     * Both requests share this listener, so a failed lookup and a failed activation look the same
     * to the user.
     */
    private Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("error -->", error.toString());
                showError();
            }
        };
    }

    private void showError() {
        btnActivate.setEnabled(true);
        createSnackBar(R.color.error_red, getString(R.string.error_common));
    }

    /**
     * The snackbar's text view is looked up by the support library's snackbar_text id to force
     * white text. The background takes the given colour resource, resolved for this context.
     */
    private void createSnackBar(int colorId, String message) {
        Snackbar snackbar = Snackbar.make(snackRoot, message, Snackbar.LENGTH_SHORT);
        ViewGroup snack = (ViewGroup) snackbar.getView();
        TextView tv = (TextView) snack.findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);
        snack.setBackgroundColor(ContextCompat.getColor(this, colorId));
        snackbar.show();
    }
}
