/*
 * Lets the user rename a tracker and pick its category and colour, then sends the change to the
 * server as a JSON PUT request. onCreate reads the tracker id, name, category, caller code, IMEI
 * and tracker type from the launching Intent. setUpUI then builds the category and colour lists
 * for that tracker type, wires one shared picker dialog to both pickers and prefills the form.
 * Tapping the add button disables it and calls createColoocConfigRequest, whose success and error
 * listeners re-enable it and report through a snackbar. On success the activity posts sticky
 * EventBus events chosen by the caller code and finishes after one second.
 */
package com.synevia.prod;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.ConfigurationCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.android.volley.toolbox.StringRequest;
import com.synevia.prod.adapter.CustomListAdapter;
import com.synevia.prod.utils.ColoocConstants;
import com.synevia.prod.utils.ConfigURL;
import com.synevia.prod.utils.ListItem;
import com.synevia.prod.utils.MessageEvent;
import com.synevia.prod.utils.SharedPrefernceManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateColoocActivity extends Activity implements View.OnClickListener {

    private SharedPrefernceManager mPrefManager;
    private String coloocId;
    private String coloocName;
    private String coloocCategory;
    private TextView tvImei;
    private Button btnConfig;
    private TextView spColor;
    private TextView spCategory;
    /**
     * One dialog serves both the colour and the category picker, so onClick swaps its title,
     * adapter and item listener before each show.
     */
    private Dialog dialogColor;
    private ListView lvCategory;     // this list view is used in the selection dialog box
    private List<ListItem> categoryList;
    private List<ListItem> colorList;
    private CustomListAdapter categoryAdapter;
    private CustomListAdapter colorAdapter;
    /**
     * categoryNameList, categoryIdList and categoryImageIdList are parallel arrays: index i of
     * each describes the same category. setUpUI rewrites their entries for the tracker type before
     * reading them.
     */
    private int categoryNameList[] = {R.string.child, R.string.adult, R.string.dog, R.string.cat, R.string.horse, R.string.animal, R.string.car, R.string.motorbike, R.string.bike, R.string.golf_bag};
    private int categoryIdList[] = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
    /**
     * Parallel with colorsImageIdList and colorNameList. The colour loops run to
     * colorNameList.length (six), pairing ids 1 to 6 with the six drawables and names.
     */
    private int colorIdList[] = {1, 2, 3, 4, 5, 6, 7};
    private int categoryImageIdList[] = {R.drawable.child, R.drawable.adult, R.drawable.dog, R.drawable.cat, R.drawable.horse, R.drawable.animal, R.drawable.car, R.drawable.motorcycle, R.drawable.bike, R.drawable.golfbag};
    private int colorsImageIdList[] = {R.drawable.petrolium, R.drawable.betong, R.drawable.hav, R.drawable.oliv, R.drawable.rost, R.drawable.kamel};
    private int colorNameList[] = {R.string.petrolium, R.string.betong, R.string.hav, R.string.oliv, R.string.rost, R.string.kamel};
    private TextView tvDialogTitle;
    private CoordinatorLayout snackRoot;
    private EditText etColoocName;

    private ImageButton ibCancel;
    private ImageButton ibCancelActivation;
    private ImageView ibInfo;
    /**
     * Compared with ColoocConstants.UPDATE_CALLER_SHARE and UPDATE_CALLER_ACTI to decide whether
     * the cancel button shows, whether back works and which events follow a successful update.
     */
    private int caller;
    /**
     * Stays null until a colour is picked from the dialog. selectedCategory starts as the category
     * extra when a name is passed, and is parsed as an int after a successful update.
     */
    private String selectedColor;
    private String selectedCategory;
    private String imei;
    private String trackerType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_update_colooc);
        // getExtras() returns null when the Intent carries no extras, so the activity must be
        // started with them or these lines throw.
        coloocId = getIntent().getExtras().getString("coloocId");
        coloocName = getIntent().getExtras().getString("coloocName");
        coloocCategory = getIntent().getExtras().getString("coloocCategory");
        caller = getIntent().getExtras().getInt("caller");
        // getStringExtra yields null when the extra is absent, and setUpUI checks imei and
        // trackerType for that.
        imei = getIntent().getStringExtra("imei");
        trackerType = getIntent().getStringExtra("trackerType");
        // The translucent-status flag has to be cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
        // added for setStatusBarColor to take effect. That method only exists from Lollipop, hence
        // the version check.
        Window window = this.getWindow();
        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // finally change the color
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(getResources().getColor(R.color.main_back_dark));
        }
        // setUpUI must run first because enableDisableBtnSign reads etColoocName, spCategory and
        // btnConfig, which are assigned there.
        setUpUI();
        enableDisableBtnSign();

        // Created after setUpUI. That is fine because the preference manager is only read in
        // getHeaders, once a request is built.
        mPrefManager = new SharedPrefernceManager(this);
    }

    /**
     * Finds the views, fills the picker lists for the tracker type, builds the shared dialog and
     * prefills the name and category from the extras. The listeners it attaches call
     * enableDisableBtnSign, finish() or open the info page.
     */
    private void setUpUI() {

        snackRoot = (CoordinatorLayout) findViewById(R.id.snackRoot);
        tvImei = (TextView) findViewById(R.id.tvImei);

        categoryList = new ArrayList<>();
        colorList = new ArrayList<>();

        // When trackerType is null or neither "spara" nor "gl500", both lists stay empty. The
        // dialog then shows no rows, and the prefilled category lookup below throws and is
        // swallowed.
        if (trackerType != null) {
            // For "spara" the arrays are set to the same values as their initializers, category
            // ids 1 to 10.
            if (trackerType.equals("spara")) {
                categoryNameList[0] = R.string.child;
                categoryNameList[1] = R.string.adult;
                categoryNameList[2] = R.string.dog;
                categoryNameList[3] = R.string.cat;
                categoryNameList[4] = R.string.horse;
                categoryNameList[5] = R.string.animal;
                categoryNameList[6] = R.string.car;
                categoryNameList[7] = R.string.motorbike;
                categoryNameList[8] = R.string.bike;
                categoryNameList[9] = R.string.golf_bag;

                categoryImageIdList[0] = R.drawable.child;
                categoryImageIdList[1] = R.drawable.adult;
                categoryImageIdList[2] = R.drawable.dog;
                categoryImageIdList[3] = R.drawable.cat;
                categoryImageIdList[4] = R.drawable.horse;
                categoryImageIdList[5] = R.drawable.animal;
                categoryImageIdList[6] = R.drawable.car;
                categoryImageIdList[7] = R.drawable.motorcycle;
                categoryImageIdList[8] = R.drawable.bike;
                categoryImageIdList[9] = R.drawable.golfbag;

                categoryIdList[0] = 1;
                categoryIdList[1] = 2;
                categoryIdList[2] = 3;
                categoryIdList[3] = 4;
                categoryIdList[4] = 5;
                categoryIdList[5] = 6;
                categoryIdList[6] = 7;
                categoryIdList[7] = 8;
                categoryIdList[8] = 9;
                categoryIdList[9] = 10;

                // Builds one ListItem per category, with its id, image and the resolved display
                // string for the current locale.
                for (int i = 0; i < 10; i++) {

                    ListItem item = new ListItem();
                    item.setId(categoryIdList[i]);
                    item.setImageId(categoryImageIdList[i]);
                    item.setImageName(getResources().getString(categoryNameList[i]));
                    categoryList.add(item);
                }
                // The colour list is built the same way for both tracker types.
                for (int i = 0; i < colorNameList.length; i++) {

                    ListItem item = new ListItem();
                    item.setId(colorIdList[i]);
                    item.setImageId(colorsImageIdList[i]);
                    item.setImageName(getResources().getString(colorNameList[i]));
                    colorList.add(item);
                }

            } else if (trackerType.equals("gl500")) {

                categoryNameList[0] = R.string.yacht;
                categoryNameList[1] = R.string.motorboat;
                categoryNameList[2] = R.string.sailboat;
                categoryNameList[3] = R.string.rib;
                categoryNameList[4] = R.string.jetski;
                categoryNameList[5] = R.string.engine;
                categoryNameList[6] = R.string.submarine;


                categoryImageIdList[0] = R.drawable.yacht;
                categoryImageIdList[1] = R.drawable.motorboat;
                categoryImageIdList[2] = R.drawable.sailboat;
                categoryImageIdList[3] = R.drawable.rib;
                categoryImageIdList[4] = R.drawable.jetski;
                categoryImageIdList[5] = R.drawable.engine;
                categoryImageIdList[6] = R.drawable.submarine;

                categoryIdList[0] = 12;
                categoryIdList[1] = 13;
                categoryIdList[2] = 14;
                categoryIdList[3] = 15;
                categoryIdList[4] = 16;
                categoryIdList[5] = 17;
                categoryIdList[6] = 18;

                for (int i = 0; i < 7; i++) {

                    ListItem item = new ListItem();
                    item.setId(categoryIdList[i]);
                    item.setImageId(categoryImageIdList[i]);
                    item.setImageName(getResources().getString(categoryNameList[i]));
                    categoryList.add(item);
                }
                for (int i = 0; i < colorNameList.length; i++) {

                    ListItem item = new ListItem();
                    item.setId(colorIdList[i]);
                    item.setImageId(colorsImageIdList[i]);
                    item.setImageName(getResources().getString(colorNameList[i]));
                    colorList.add(item);
                }
            }
        }

        ibCancelActivation = (ImageButton) findViewById(R.id.ibCancelActivation);

        // Both lists are filled before the adapters wrap them, so the dialog shows the rows for
        // the tracker type.
        categoryAdapter = new CustomListAdapter(this, R.layout.custom_list_item, categoryList);

        colorAdapter = new CustomListAdapter(this, R.layout.custom_list_item, colorList);

        spColor = (TextView) findViewById(R.id.spColor);
        spCategory = (TextView) findViewById(R.id.spCategory);

        spColor.setOnClickListener(this);
        spCategory.setOnClickListener(this);

        // The transparent window background lets the custom layout's own shape show. With
        // setCanceledOnTouchOutside(false), a tap outside does not close the dialog, which then
        // closes on the cancel button or a selection.
        dialogColor = new Dialog(this);
        dialogColor.setContentView(R.layout.custom_dialog_box);
        dialogColor.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialogColor.setCanceledOnTouchOutside(false);
        ibCancel = (ImageButton) dialogColor.findViewById(R.id.ibCancelDialog);
        lvCategory = (ListView) dialogColor.findViewById(R.id.lvCategory);
        tvDialogTitle = (TextView) dialogColor.findViewById(R.id.tvDialogTitle);
        // ibInfo comes from the activity layout, while the three views above come from the
        // dialog's layout.
        ibInfo = (ImageView) findViewById(R.id.ibInfo);
        btnConfig = (Button) findViewById(R.id.btnAdd);
        btnConfig.setOnClickListener(this);
        ibCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogColor.dismiss();
            }
        });

        etColoocName = (EditText) findViewById(R.id.etColoocName);

        // The IMEI line is hidden when the extra is null, empty or the literal text "null";
        // otherwise it fills the {imei} placeholder of the imei_no string.
        if (imei != null && (!imei.isEmpty()) && !imei.equals("null")) {
            tvImei.setVisibility(View.VISIBLE);
            tvImei.setText(getString(R.string.imei_no).replace("{imei}", imei));
        } else {
            tvImei.setVisibility(View.GONE);
        }

        // Every edit to the name re-evaluates whether the add button is enabled.
        etColoocName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                enableDisableBtnSign();


            }
        });
        // Prefills only when a name was passed. selectedCategory takes the existing category so
        // that saving without re-picking sends it unchanged.
        if (coloocName != null) {


            selectedCategory = coloocCategory;
            if (coloocCategory != null) {

                try {
                    // The category's position in categoryList counts from the first id of the
                    // tracker type, e.g. "3" maps to index 2 and "gl500" id 13 to index 1. An
                    // unknown or non-numeric category throws, and the empty catch then leaves the
                    // label unchanged.
                    spCategory.setText(categoryList.get(Integer.parseInt(coloocCategory) - categoryIdList[0]).getImageName());
                } catch (Exception e) {

                }
            }
            // setText fires afterTextChanged, so the button state is recomputed against the
            // prefilled name.
            etColoocName.setText(coloocName);

        }

        // This cancel button simply finishes. It is shown only when the caller is
        // UPDATE_CALLER_SHARE.
        ibCancelActivation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ibInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The system locale's language goes into the page path, so a device set to French
                // opens ".../fr/lite/" in the in-app browser activity.
                Locale current = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
                String lang = current.getLanguage();
                String url = "https://tracker.example/{lang}/lite/".replace("{lang}", lang);
                Intent intent = new Intent(UpdateColoocActivity.this, ColoocBrowsingAactivity.class);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });

        if (caller == ColoocConstants.UPDATE_CALLER_SHARE) {
            ibCancelActivation.setVisibility(View.VISIBLE);
        } else {
            ibCancelActivation.setVisibility(View.GONE);
        }
        // focus the name field
        etColoocName.requestFocus();
    }

    /**
     * A colour tap fills the dialog with colours, and a category tap fills it with categories. The
     * item listener is replaced each time so a selected row maps to the list on show. The add
     * button disables itself and sends the update.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.spColor) {
            tvDialogTitle.setText(getResources().getString(R.string.select_color));
            lvCategory.setAdapter(colorAdapter);

            // The picked row's id becomes selectedColor as text; for example id 3 becomes "3".
            lvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    ListItem item = colorAdapter.getItem(i);
                    spColor.setText(item.getImageName());
                    selectedColor = String.valueOf(item.getId());
                    dialogColor.dismiss();
                    enableDisableBtnSign();
                }
            });

            dialogColor.show();
        }

        if (view.getId() == R.id.spCategory) {
            tvDialogTitle.setText(getResources().getString(R.string.category));
            lvCategory.setAdapter(categoryAdapter);

            // Picking a category stores its id as text, for example 13 for the second "gl500" row,
            // and rechecks the button, which stays disabled while the label still reads the
            // placeholder.
            lvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    ListItem item = categoryAdapter.getItem(i);
                    spCategory.setText(item.getImageName());
                    selectedCategory = String.valueOf(item.getId());
                    dialogColor.dismiss();
                    enableDisableBtnSign();
                }
            });

            dialogColor.show();
        } else if (view.getId() == R.id.btnAdd) {
            // Disabled before sending so a second tap cannot queue a duplicate request. Both
            // listeners enable it again.
            btnConfig.setEnabled(false);
            createColoocConfigRequest();
        }

    }


    /**
     * Coloc config request
     */
    private void createColoocConfigRequest() {
        // Builds a JSON body with coloocId, category, color and name from the current selections,
        // and queues a PUT to ConfigURL.UPDATE_COLOOC_STATUS. The body is answered through
        // configRequestSuccessListener or configRequestErrorListener.
        RequestQueue mRequestQueue = MyVolley.getRequestQueue();

        JSONObject reqObj = new JSONObject();
        String url = ConfigURL.UPDATE_COLOOC_STATUS;

        try {
            reqObj.put("coloocId", coloocId);
            // org.json drops the key when the value is null, so with no category selected the body
            // has no "category" field.
            reqObj.put("category", selectedCategory);
            // The picked colour, or "1" when none was picked.
            reqObj.put("color", selectedColor != null ? selectedColor : "1");
            reqObj.put("name", etColoocName.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Serialized once here and captured by the anonymous request, so later edits to the form
        // do not change what is sent.
        final String mRequestBody = reqObj.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.PUT, url, configRequestSuccessListener(), configRequestErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                Locale current = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
                String lang = current.getLanguage();
                params.put("Authorization", "Bearer " + mPrefManager.getColoocAccessToken());
                params.put("Accept-Language", lang);
                params.put("User-Agent", "Android :" + Build.VERSION.RELEASE);
                params.put("x-app-type", "cpod");
                return params;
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

        //add the request object to the queue to be executed
        mRequestQueue.add(stringRequest);
    }


    /**
     * Coloc config request success listener
     */
    private Response.Listener<String> configRequestSuccessListener() {

        // The button is re-enabled before parsing, so any outcome, including an unknown status or
        // malformed JSON, lets the user try again.
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("config success -->", response);
                try {

                    btnConfig.setEnabled(true);
                    JSONObject mResponseObj = new JSONObject(response);
                    String status = mResponseObj.getString("status");
                    // Status "0" is success. Each listed negative code shows its own error
                    // message, with "-5" and "-18" sharing one. Any other status shows nothing.
                    if (status.equals("0")) {
                        createSnackBar(R.color.tracker_snackbar_color, getString(R.string.use_case_update_msg));
                        // The one-second delay lets the snackbar show before finish(). Caller 1
                        // gets REFRESH_MAP. Other callers get a sticky REFRESH_SHARE_DATA and then a sticky
                        // REFRESH_ADVANCED_CONFIG carrying the new name and category.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (caller == ColoocConstants.UPDATE_CALLER_ACTI) {
                                    EventBus.getDefault().postSticky(new MessageEvent(MessageEvent.REFRESH_MAP));

                                } else {
                                    EventBus.getDefault().postSticky(new MessageEvent(MessageEvent.REFRESH_SHARE_DATA));
                                    // selectedCategory is parsed here. A numeric id such as "13"
                                    // becomes 13 in the event.
                                    EventBus.getDefault().postSticky(new MessageEvent(MessageEvent.REFRESH_ADVANCED_CONFIG, etColoocName.getText().toString(), Integer.parseInt(selectedCategory)));
                                }
                                finish();
                            }
                        }, 1000);

                    } else if (status.equals("-3")) {
                        createSnackBar(R.color.error_red, getResources().getString(R.string.error_invalid_colooc_id));
                    } else if (status.equals("-5")) {
                        createSnackBar(R.color.error_red, getResources().getString(R.string.error_invalid_activation_code));
                    } else if (status.equals("-7")) {
                        createSnackBar(R.color.error_red, getResources().getString(R.string.error_invalid_user_code));
                    } else if (status.equals("-8")) {
                        createSnackBar(R.color.error_red, getResources().getString(R.string.error_colooc_exist));
                    } else if (status.equals("-6")) {
                        createSnackBar(R.color.error_red, getResources().getString(R.string.error_colooc_not_turn_on));
                    } else if (status.equals("-18")) {
                        createSnackBar(R.color.error_red, getResources().getString(R.string.error_invalid_activation_code));
                    } else if (status.equals("-4")) {
                        createSnackBar(R.color.error_red, getString(R.string.something_went_w));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Coloc config request error listener
     */
    private Response.ErrorListener configRequestErrorListener() {
        // Runs for network failures and error HTTP responses: logs the error, re-enables the
        // button and shows a generic red message.
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("config error -->", error.toString());
                btnConfig.setEnabled(true);
                createSnackBar(R.color.error_red, getString(R.string.something_went_wrong));
            }
        };
    }

    /**
     * Enables the add button only when the name is non-empty and the category label no longer
     * shows the placeholder R.string.select. Colour is not required, because the request falls
     * back to "1".
     */
    private void enableDisableBtnSign() {
        if (!etColoocName.getText().toString().isEmpty() &&
                !spCategory.getText().toString().equals(getResources().getString(R.string.select)) &&
                !spCategory.getText().toString().equals(getResources().getString(R.string.select))) {
            btnConfig.setEnabled(true);
        } else {
            btnConfig.setEnabled(false);
        }
    }

    /*
     * method to create simple snack bar with just message
     */
    private void createSnackBar(int colorId, String message) {
        Snackbar snackbar = Snackbar.make(snackRoot, message, Snackbar.LENGTH_SHORT);
        ViewGroup snack = (ViewGroup) snackbar.getView();
        TextView tv = (TextView) snack.findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);
        snack.setBackgroundColor(ContextCompat.getColor(this, colorId));
        snackbar.show();
    }

    /**
     * Back only works for the share caller. For other callers the key is ignored and the cancel
     * button is hidden, so the screen closes itself after a successful update.
     */
    @Override
    public void onBackPressed() {
        if (caller == ColoocConstants.UPDATE_CALLER_SHARE) {
            super.onBackPressed();
        }
    }

}
