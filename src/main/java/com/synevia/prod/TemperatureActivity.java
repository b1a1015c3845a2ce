/*
 * Lets the user view and change a tracker's minimum and maximum temperature limits and send them
 * to the server. Limits arrive as intent string extras and are shown in two edit texts. Each edit
 * text opens a number-picker dialog over a fixed list of values from -30 to 85. The fields minimum
 * and maximum hold the chosen degrees, while minCurrentValue and maxCurrentValue hold the matching
 * picker positions, which getPoistion brings back in step after every change. On a successful
 * update the new limits are posted as a sticky event and the screen closes.
 */
package com.synevia.prod;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.os.ConfigurationCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.synevia.prod.utils.ApiManager;
import com.synevia.prod.utils.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class TemperatureActivity extends Activity {
    /**
     * Each limit defaults to 55 degrees, which stays when its extra is missing or is not a number.
     */
    private int minimum = 55, maximum = 55;

    private ImageButton ibBack;
    private EditText etMax, etMin;
    private Button btnUpdate;

    /**
     * These are the 1-based picker positions of the current maximum and minimum, and stay 0 until
     * getPoistion finds a matching label.
     */
    private int maxCurrentValue, minCurrentValue;
    final int reduceFactor = -30 + 15;
    private boolean isMinSet = false, isMaxSet = false;
    private ImageView ibInfo;
    /**
     * The tracker id from the intent is sent with every update request.
     */
    private String coloocId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // The status bar is drawn opaque by the window itself, so the colour set below is shown.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(getResources().getColor(R.color.main_back_dark));
        }

        // The map and the list give the limits as text; one that is not set ("null") stays 0.
        try {
            minimum = Integer.parseInt(getIntent().getStringExtra("minTemperature"));
        } catch (NumberFormatException e) {
        }
        try {
            maximum = Integer.parseInt(getIntent().getStringExtra("maxTemperature"));
        } catch (NumberFormatException e) {
        }


        // A parsed 0 is also reset to 55, so a limit of exactly 0 can't be passed in through the
        // intent.
        if (minimum == 0)
            minimum = 55;
        if (maximum == 0)
            maximum = 55;

        coloocId = getIntent().getStringExtra("coloocId");

        setContentView(R.layout.activity_temperature);
        etMax = (EditText) findViewById(R.id.etMax);
        etMin = (EditText) findViewById(R.id.etMin);
        ibBack = (ImageButton) findViewById(R.id.ibBack);
        btnUpdate = (Button) findViewById(R.id.btnUpdate);
        ibInfo = (ImageView) findViewById(R.id.ibInfo);

        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Displayed temperatures run from -30 upwards
        for (int i = 0; i < data.length; i++) {
            data[i] = String.valueOf(i - 30);
        }

        etMax.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type 1 edits the maximum and any other type edits the minimum, and the picker
                // opens at the stored position.
                showTempDialog(1, maxCurrentValue);
            }
        });

        etMin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTempDialog(2, minCurrentValue);
            }
        });


        // The picker positions are seeded before any dialog can open. For example, 55 is data[85],
        // so its position is 86.
        getPoistion(maximum, 1);
        getPoistion(minimum, 2);

        etMax.setText(String.valueOf(maximum));
        etMin.setText(String.valueOf(minimum));

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields are sent as the text they show, and the reply is handled by the two
                // listeners below.
                ApiManager.getInstance(TemperatureActivity.this).updateTrackerTemperature(coloocId, etMin.getText().toString(), etMax.getText().toString(), updateTempSuccessListener(), updateTempErrorListener(), TemperatureActivity.this);

            }
        });

        ibInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "https://product-info.example/{lang}/tracker-lite/";

                // The language comes from the device's system configuration, not the app's, so
                // "de" gives .../de/tracker-lite/.
                String currentLanguage = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0).getLanguage();

                url = url.replace("{lang}", currentLanguage);

                Intent intent = new Intent(TemperatureActivity.this, ColoocBrowsingAactivity.class);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });
    }

    private Response.ErrorListener updateTempErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                // A network or server error only shows a toast, and the screen stays open with the
                // edited values.
                Toast.makeText(TemperatureActivity.this, R.string.error_common, Toast.LENGTH_SHORT).show();
            }
        };
    }

    private Response.Listener<JSONObject> updateTempSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("T-->", response.toString());
                // A reply without a status is ignored, and any status other than "0" also leaves
                // the screen open with no message.
                if (!response.has("status"))
                    return;
                try {
                    if (response.getString("status").equals("0")) {
                        // Sticky, so a subscriber registered after this screen finishes still gets
                        // code RETURN_TEMP_DATA with the new minimum and maximum.
                        EventBus.getDefault().postSticky(new MessageEvent(MessageEvent.RETURN_TEMP_DATA, Integer.parseInt(etMin.getText().toString()),
                                Integer.parseInt(etMax.getText().toString())));
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }


    /**
     * The array has 5 + 30 + 1 + 55 + 5 + 20 = 116 labels, one for each picker position, and
     * onCreate fills them with -30 to 85.
     */
    private String[] data = new String[5 + 30 + 1 + 55 + 5 + 20];


    private void showTempDialog(final int which, final int value) {
        final Dialog dialog = new Dialog(TemperatureActivity.this);
        dialog.setContentView(R.layout.dialog_temp_picker);

        Button btnOkay = (Button) dialog.findViewById(R.id.btnOkay);
        final NumberPicker npTemp = (NumberPicker) dialog.findViewById(R.id.npTemp);

        npTemp.setMinValue(1);
        npTemp.setMaxValue(data.length);

        // The picker starts at the stored position of the field being edited.
        npTemp.setValue(value);
        npTemp.setDisplayedValues(data);
        // Closing the dialog without pressing Okay leaves both the field and its stored position
        // unchanged.
        btnOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picker value v shows data[v - 1], which is v - 31
                if (which == 1) {
                    maximum = (npTemp.getValue() - 31);
                    etMax.setText(String.valueOf(maximum));
                    // The position is recomputed so the next dialog reopens here. For example,
                    // picker value 50 gives 19 degrees and position 50.
                    getPoistion(maximum, which);
                } else {
                    minimum = (npTemp.getValue() - 31);
                    etMin.setText(String.valueOf(minimum));
                    getPoistion(minimum, which);
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * getPoistion does a linear search of data for the label equal to val and stores its index
     * plus one. A value outside -30 to 85 matches no label, so the stored position stays as it
     * was.
     */
    private void getPoistion(final int val, final int type) {
        // Runs on the UI thread, so a dialog opened right away sees the current position.
        new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < data.length; i++)
                    if (data[i].equals(val + "")) {
                        if (type == 1) maxCurrentValue = i + 1;
                        else minCurrentValue = i + 1;
                        break;
                    }
            }

        }.run();
    }


    int poistion = 0;


}
