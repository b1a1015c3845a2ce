/*
 * Shows one tracker's sharing screen. onCreate reads the tracker's details from the launching
 * Intent into instance fields, and setUpUi and bindDataToViews put them into a header and a friend
 * list. From here the user can share the tracker by a short dynamic link, or by SMS to a typed or
 * picked contact, or delete it. Two bottom sheets drive sharing: the share sheet offers the link
 * or the SMS path, and the contact sheet offers manual entry or the contacts picker, both ending
 * in openSmsDialog. Each onResume, and each sticky SilentEvent received between onStart and
 * onStop, reloads the tracker from the server, overwrites those fields and binds the views again.
 */
package com.synevia.prod;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.synevia.prod.adapter.FriendListAdapter;
import com.synevia.prod.model.ColoocInfo;
import com.synevia.prod.model.Friend;
import com.synevia.prod.model.FriendList;
import com.synevia.prod.model.ResultList;
import com.synevia.prod.utils.ApiManager;
import com.synevia.prod.utils.ColoocConstants;
import com.synevia.prod.utils.ConfigURL;
import com.synevia.prod.utils.DateTimeFormattter;
import com.synevia.prod.utils.SharedPrefernceManager;
import com.synevia.prod.utils.SilentEvent;
import com.synevia.prod.utils.SparaProgressDialog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareListActivity extends Activity {

    private TextView tvEnterNumber, tvPickContact;
    private RelativeLayout bottomSheet, bottomSheetContact;
    BottomSheetBehavior sheetBehavior, sheetBehaviorContact;
    private Button btnDialogShare;
    private ImageView trackerImageView;
    InputMethodManager imm;
    private Toolbar shareToolbar;
    private TextView tvShareTracker, tvSms, tvSelectedColoocNames;
    private ImageView ibInfo;
    private boolean isSearch;
    private SparaProgressDialog progress;
    private SharedPrefernceManager mPrefernceManager;
    private String coloocId, coloocColor, trackerStatus, coloocCategory;
    private double latitude, longitude;
    private String contactName, contactNumber;
    /**
     * Holds the rows shown by the adapter. The empty list created in onCreate is replaced by the
     * Intent's "friedList" extra. The refresh listener then clears and refills this same object,
     * so the adapter sees the change without being rebuilt.
     */
    private ArrayList<FriendList> friendLists;
    /**
     * SMS receivers from the last shared-friends response. They are also appended to friendLists,
     * so this field only keeps the server's separate list.
     */
    private List<FriendList> smsLists;
    /**
     * Tracker owner's id, taken from the Intent and later from the tracker response. It is
     * forwarded to the SMS screen; deletion uses the stored user id instead.
     */
    private String retrivedId = "";
    private String userType = "";
    private String severity;
    private String coloocName, address, seen;
    private boolean location, move;
    private FriendListAdapter friendListAdapter;
    private ListView lvContacts;
    private ImageButton ibBack, ibShare;
    private CoordinatorLayout snackRoot;
    /**
     * Delay in milliseconds before the screen closes after a successful delete.
     */
    private static int FINISH_DELAY = 2000;
    private TextView tvName;
    /**
     * Icon table picked once in onCreate from the Intent's trackerType. A later tracker refresh
     * that changes trackerType keeps this table.
     */
    private TypedArray categoryArray;
    private String trackerType;
    /**
     * Request code for the contacts picker; onActivityResult only handles results carrying this
     * code.
     */
    private final int SELECT_PHONE_NUMBER = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_share_list);
        Window window = getWindow();

        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set, and the translucent flag cleared, for the
        // status bar colour set below to be drawn.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Window.setStatusBarColor exists only from API 21, so older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(getResources().getColor(R.color.main_back_dark));
        }
        smsLists = new ArrayList<>();
        friendLists = new ArrayList<>();
        progress = new SparaProgressDialog(this);

        // Every tracker field comes from the launching Intent. String extras that are absent read
        // as null, and latitude and longitude fall back to 0.0.
        coloocName = getIntent().getStringExtra("name");
        address = getIntent().getStringExtra("address");
        seen = getIntent().getStringExtra("seen");
        location = getIntent().getBooleanExtra("location", false);
        move = getIntent().getBooleanExtra("move", false);
        coloocId = getIntent().getStringExtra("coloocId");
        retrivedId = getIntent().getStringExtra("userID");
        userType = getIntent().getStringExtra("userType");
        severity = getIntent().getStringExtra("severity");
        coloocColor = getIntent().getStringExtra("coloocColor");
        trackerStatus = getIntent().getStringExtra("trackerStatus");
        coloocCategory = getIntent().getStringExtra("coloocCategory");
        latitude = getIntent().getDoubleExtra("latitude", 0.0);
        longitude = getIntent().getDoubleExtra("longitude", 0.0);
        friendLists = (ArrayList<FriendList>) getIntent().getSerializableExtra("friedList");
        trackerType = getIntent().getStringExtra("trackerType");

        mPrefernceManager = new SharedPrefernceManager(this);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // "spara" trackers use the category_id icon table; every other type uses category_id_cpod.
        if (trackerType.equals("spara")) {
            categoryArray = getResources().obtainTypedArray(R.array.category_id);
        } else {
            categoryArray = getResources().obtainTypedArray(R.array.category_id_cpod);
        }


        isSearch = false;
        // The share sheet is looked up here before setUpUi runs, because setUpUi finds
        // tvShareTracker and tvSms inside it. Both sheets start hidden.
        bottomSheet = (RelativeLayout) findViewById(R.id.bottom_sheet);
        sheetBehavior = BottomSheetBehavior.from(bottomSheet);
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        setUpUi();

    }


    /**
     * Looks up the remaining views, wires every click handler to the two bottom sheets, and ends
     * with bindDataToViews, so the views exist before any data is written to them.
     */
    private void setUpUi() {

        bottomSheetContact = (RelativeLayout) findViewById(R.id.bottom_sheet_contact);
        sheetBehaviorContact = BottomSheetBehavior.from(bottomSheetContact);
        sheetBehaviorContact.setState(BottomSheetBehavior.STATE_HIDDEN);
        snackRoot = (CoordinatorLayout) findViewById(R.id.snackShareColooc);
        lvContacts = (ListView) findViewById(R.id.lvContact);
        tvName = (TextView) findViewById(R.id.tvSelectedColoocNamesh);
        btnDialogShare = (Button) findViewById(R.id.btnDialogShare);
        shareToolbar = (Toolbar) findViewById(R.id.shareToolbar);
        tvShareTracker = (TextView) bottomSheet.findViewById(R.id.tvShareTracker);
        tvSms = (TextView) bottomSheet.findViewById(R.id.tvSms);
        ibInfo = (ImageView) findViewById(R.id.ibInfo);
        tvEnterNumber = (TextView) bottomSheetContact.findViewById(R.id.tvEnterNumber);
        tvPickContact = (TextView) bottomSheetContact.findViewById(R.id.tvPickContact);


        tvShareTracker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Toggles the share sheet, but the link is generated on every tap, whichever way
                // the sheet moves.
                if (sheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                }
                generateDeepLink();

            }
        });

        tvSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The first tap with the sheet not expanded only expands it. The next tap hides
                // the share sheet and opens the contact sheet, which offers typing a number or
                // picking a contact.
                if (sheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                    sheetBehaviorContact.setState(BottomSheetBehavior.STATE_EXPANDED);
                }

            }
        });

        tvEnterNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sheetBehaviorContact.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                    sheetBehaviorContact.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else {
                    sheetBehaviorContact.setState(BottomSheetBehavior.STATE_HIDDEN);

                    // Manual entry passes an empty name and number, so the SMS screen starts with
                    // blank contact fields.
                    openSmsDialog("","");
                }

            }
        });
        tvPickContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (sheetBehaviorContact.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                    sheetBehaviorContact.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else {
                    sheetBehaviorContact.setState(BottomSheetBehavior.STATE_HIDDEN);

                    // Picking with the Phone content type makes the result URI point to a single
                    // phone-number row, which onActivityResult reads.
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                    startActivityForResult(intent, SELECT_PHONE_NUMBER);
                }

            }
        });
        // Uses the same view id as tvName, so both fields refer to one TextView and both get
        // coloocName.
        tvSelectedColoocNames = (TextView) findViewById(R.id.tvSelectedColoocNamesh);
        trackerImageView = (ImageView) findViewById(R.id.trackerImageView);
        ibBack = (ImageButton) shareToolbar.findViewById(R.id.ibBack);

        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });
        btnDialogShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (sheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                }

            }
        });

        // Deleting always goes through the confirmation dialog first; no request is sent from this
        // click itself.
        findViewById(R.id.tvDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createDeleteDialog();
            }
        });

        ibInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page language comes from the device-wide locale, not the app's own
                // configuration. For example, a German device puts "de" in place of the {lang}
                // placeholder.
                String url = "https://vendor.example/{lang}/lite/".replace("{lang}", ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0).getLanguage());
                Intent intent = new Intent(ShareListActivity.this, ColoocBrowsingAactivity.class);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });
        bindDataToViews();
    }

    /**
     * Runs once from setUpUi and again after each tracker refresh. Each run builds a new adapter
     * over the same friendLists object and redraws the name, icon, status background and share
     * option from the current fields.
     */
    private void bindDataToViews() {

        retrivedId.equals(mPrefernceManager.getUserId());

        tvName.setText(coloocName);
        friendListAdapter = new FriendListAdapter(this, R.layout.friend_list_item, friendLists, coloocId, userType);
        lvContacts.setEmptyView(findViewById(android.R.id.empty));
        lvContacts.setAdapter(friendListAdapter);

        // If coloocCategory is missing or not a number, category 7 is used. That gives index 6 for
        // spara and index -5 for cpod, which is outside the array and so shows no icon.
        int category = 7;
        try {
            category = Integer.parseInt(coloocCategory);
        } catch (NumberFormatException nfe) {
            // keeps the default category
        }
        // With no tracker type neither icon table is tried, so the image keeps whatever it showed
        // before.
        if (trackerType != null) {

            if (trackerType.equals("spara")) {
                // Spara category ids start at 1. For example, category 3 gives index 2 of
                // category_id. An index outside the array yields resource 0.
                trackerImageView.setImageResource(category >= 1 && category <= categoryArray.length() ? categoryArray.getResourceId(category - 1, 0) : 0);

            } else {
                // Non-spara category ids start at 12. For example, category 13 gives index 1 of
                // category_id_cpod, and category 11 gives resource 0.
                trackerImageView.setImageResource(category >= 12 && category - 12 < categoryArray.length() ? categoryArray.getResourceId(category - 12, 0) : 0);
            }
        }


        tvSelectedColoocNames.setText(coloocName);
        // Only "spara" shows the link-share option and "gl500" hides it. Any other type leaves its
        // visibility as it was.
        if (trackerType != null) {
            if (trackerType.equals("spara")) {
                tvShareTracker.setVisibility(View.VISIBLE);
            } else if (trackerType.equals("gl500")) {
                tvShareTracker.setVisibility(View.GONE);

            }
        }
        changeTrackerStatus();


    }

    /**
     * Maps the severity string to one of four round backgrounds behind the tracker icon. A value
     * outside the listed ones leaves the current background.
     */
    private void changeTrackerStatus() {
        if (severity.equals("disabled")) {
            trackerImageView.setBackground(ContextCompat.getDrawable(this, R.drawable.round_serverity_alarm_off));
        } else if (severity.equals("update") || severity.equals("pending")) {
            trackerImageView.setBackground(ContextCompat.getDrawable(this, R.drawable.round_severity_update));
        } else if (severity.equals("alarm")) {
            trackerImageView.setBackground(ContextCompat.getDrawable(this, R.drawable.round_severity_alarm));
        } else if (severity.equals("ok")) {
            trackerImageView.setBackground(ContextCompat.getDrawable(this, R.drawable.round_severity_ok));
        }
    }

    /**
     * Posts the JSON body {"longParam": userId, "stringParam": coloocId} to DELETE_COLOOC. The
     * response body goes to deleteColoocRequestSuccessListener, where only "0" counts as deleted;
     * any network error goes to deleteColoocRequestErrorListener.
     */
    private void deleteColoocRequest(String coloocId, String userId) {

        RequestQueue queue = MyVolley.getRequestQueue();


        JSONObject param = new JSONObject();

        try {
            param.put("longParam", userId);
            param.put("stringParam", coloocId);
        } catch (final JSONException e) {
            e.printStackTrace();
        }

        // Built once before the request, and final so the anonymous request class can read it in
        // getBody.
        final String mRequestBody = param.toString();
        StringRequest strReq = new StringRequest(Request.Method.POST, ConfigURL.DELETE_COLOOC, deleteColoocRequestSuccessListener(), deleteColoocRequestErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {


                // Headers are built when Volley sends the request, so the access token is read
                // from preferences at that moment, not when deletion was confirmed.
                Map<String, String> headers = new HashMap<String, String>();

                Locale locale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);

                headers.put("Authorization", "Bearer " + mPrefernceManager.getColoocAccessToken());
                headers.put("Accept-Language", locale.getLanguage());
                headers.put("User-Agent", "Android :" + Build.VERSION.RELEASE);
                // The app type header is always "cpod", whatever trackerType this screen shows.
                headers.put("x-app-type", "cpod");
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // The JSON is sent as UTF-8 bytes, matching the charset declared in
                    // getBodyContentType.
                    return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", mRequestBody, "utf-8");
                    return null;
                }
            }
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // If the body cannot be decoded with the charset from the response headers, the
                // empty string is delivered as the result. The success listener then shows the
                // error snackbar, because only "0" counts as success.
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

        };

        queue.add(strReq);
    }

    private Response.ErrorListener deleteColoocRequestErrorListener() {

        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures show the same red message as a non-"0" reply.
                Log.e("delete colooc error", error.toString());
                createSnackBar(R.color.red, getResources().getString(R.string.error_delete_colooc));
            }
        };
    }

    private Response.Listener<String> deleteColoocRequestSuccessListener() {

        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.i("delete response", response.toString());
                // The server reports success with the plain body "0". Any other body, including an
                // empty one, is shown as a delete error and the screen stays open.
                if (response.toString().equals("0")) {
                    createSnackBar(R.color.teal, getResources().getString(R.string.delete_colooc_success));
                    // Finishing is delayed by FINISH_DELAY (2000 ms), so the success snackbar
                    // is visible before the screen closes.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // close this activity once the delay is over
                            finish();
                        }
                    }, FINISH_DELAY);

                } else {
                    createSnackBar(R.color.red, getResources().getString(R.string.error_delete_colooc));
                }
            }
        };
    }

    /**
     * colorId is a colour resource id resolved through ContextCompat, not a colour value. The
     * message text is always white on that background.
     */
    private void createSnackBar(int colorId, String warnMsg) {

        Snackbar snackbar = Snackbar.make(snackRoot, warnMsg, Snackbar.LENGTH_SHORT);
        // Changing message text color
        ViewGroup group = (ViewGroup) snackbar.getView();
        // snackbar_text is the design library's id for the message TextView inside the Snackbar
        // view.
        TextView textView = (TextView) group.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        // Changing background color
        group.setBackgroundColor(ContextCompat.getColor(ShareListActivity.this, colorId));
        snackbar.show();

    }


    /**
     * Asks for confirmation before deleting. The dialog cannot be dismissed by back or an outside
     * tap, so the user must pick Delete or Cancel; Cancel has no listener and only closes it.
     */
    private void createDeleteDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(ShareListActivity.this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(getResources().getString(R.string.delete_title));
        builder.setMessage(getResources().getString(R.string.delete_msg));
        builder.setCancelable(false);


        builder.setPositiveButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The delete is sent with the logged-in user's id from preferences, not with
                // retrivedId from the Intent.
                deleteColoocRequest(coloocId, mPrefernceManager.getUserId());
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
        builder.show();
    }

    /**
     * Builds a short dynamic link to the tracker and hands it to the share chooser. The progress
     * dialog shown first is dismissed in onComplete whether or not the link was created; a failed
     * build shows nothing further.
     */
    private void generateDeepLink() {
        progress.show();
        // The link carries the user id, first name, colooc id and tracker name as query parameters
        // for the receiving app; the names are URL-encoded.
        String urlLink = getString(R.string.main_url)+"?userID="+mPrefernceManager.getUserId()+"&firstname="+Uri.encode(mPrefernceManager.getFiestName())+"&colooc="+coloocId+"&trackerName="+Uri.encode(coloocName);
        // The UNGUESSABLE suffix asks for a long random path, so the short link cannot be found by
        // trying nearby values. Android parameters are left empty, while the iOS package comes
        // from resources.
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse(urlLink))
                .setDomainUriPrefix(getString(R.string.domain_prefix))
                .setAndroidParameters(

                        new DynamicLink.AndroidParameters.Builder()
                                .build())
                .setIosParameters(
                        new DynamicLink.IosParameters.Builder(getString(R.string.ios_package))
                                .build())
                .buildShortDynamicLink(ShortDynamicLink.Suffix.UNGUESSABLE)
                .addOnCompleteListener(this, new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                        progress.dismiss();
                        if (task.isSuccessful()) {
                            // Short link created

                            Uri shortLink = task.getResult().getShortLink();

                            Log.d("dynamicLinkUri", shortLink + "");
                            shareIntent(shortLink);
                            Uri flowchartLink = task.getResult().getPreviewLink();
                        }
                    }
                });
    }

    /**
     * Sends the link as plain text: the body is the share_body string with the short link appended
     * directly. The chooser lets the user pick the app.
     */
    private void shareIntent(Uri shortLink) {


        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                getString(R.string.deeplink_subject));
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_body) + shortLink);
        startActivity(Intent.createChooser(shareIntent, "Share link!"));


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Starts AddSmsRecieverActivity with the current tracker fields, which may have been refreshed
     * by getTracker since onCreate. The "" + prefix turns a null into the text "null", while the
     * unprefixed extras pass null through. The contact number goes under the key "contactNUmber".
     */
    private void openSmsDialog(String cName,String cNumber) {
        Intent intent = new Intent(this, AddSmsRecieverActivity.class);
        intent.putExtra("name", coloocName);
        intent.putExtra("seen", seen);
        intent.putExtra("address", address);
        intent.putExtra("location", location);
        intent.putExtra("move", move);
        intent.putExtra("coloocId", "" + coloocId);
        intent.putExtra("userID", "" + retrivedId);
        intent.putExtra("userType", "" + userType);
        // A fresh ArrayList is put in the Intent, so the receiving screen gets its own list.
        intent.putExtra("friedList", new ArrayList<FriendList>(friendLists));
        intent.putExtra("coloocColor", coloocColor);
        intent.putExtra("trackerStatus", trackerStatus);
        intent.putExtra("coloocCategory", coloocCategory);
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        intent.putExtra("severity", "" + severity);
        intent.putExtra("contactName", "" + cName);
        intent.putExtra("contactNUmber", "" + cNumber);
        intent.putExtra("trackerType", trackerType);


        startActivity(intent);
    }

    /**
     * Rebuilds the shown list in place: shared friends come first marked as dynamic receivers,
     * then each SMS receiver is marked as an SMS receiver, flagged shared and appended. For
     * example, two friends and one SMS receiver give three rows, the SMS one last. Because the
     * adapter holds this same list, notifyDataSetChanged is enough to redraw it.
     */
    private Response.Listener<JSONObject> sharedFriendsSuccessListener() {

        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Friend friend = new Gson().fromJson(response.toString(), Friend.class);
                Log.i("friends list -->", friend.getResultList().toString());
                friendLists.clear();
                smsLists.clear();
                List<FriendList> resultList = new ArrayList<>();

                friendLists.addAll(friend.getResultList());
                smsLists = friend.getResultSmsList();

                for (FriendList reciever :
                        friendLists) {
                    reciever.setReceiverType(ColoocConstants.RECEIVER_TYPE_DYNAMIC);
                }

                for (FriendList reciever :
                        smsLists) {
                    reciever.setReceiverType(ColoocConstants.RECEIVER_TYPE_SMS);

                    reciever.setShared(1);
                    friendLists.add(reciever);
                }
                friendListAdapter.notifyDataSetChanged();
            }
        };

    }

    /**
     * Refresh failures are ignored, so the list keeps its previous rows.
     */
    private Response.ErrorListener sharedFriendErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        };
    }

    /**
     * The event is sticky, so an event posted while the activity was stopped is delivered as soon
     * as onStart registers. Only request code REFRESH_WITH_NEW_DATA with new data triggers a refresh.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSilentEvent(SilentEvent event) {
        if (event.getRequestCode() == SilentEvent.REFRESH_WITH_NEW_DATA) {
            if (event.isNewDataAvailable()) {
                Log.i("called-->", "SahreList");


                // Appends a timestamped line to the log text kept in preferences each time a
                // refresh is triggered.
                String logs = mPrefernceManager.getSparaLogs()+"\n"+ DateTimeFormattter.convertDateToTime(new Date())+" Silent Push catched by shared list";
                mPrefernceManager.setSparaLogs(logs);
                // Refreshes both the shared-friends list and the tracker details; each response is
                // applied by its own listener.
                ApiManager.getInstance(this).sharedUserListRequest(coloocId, mPrefernceManager.getUserId(), sharedFriendsSuccessListener(), sharedFriendErrorListener(), this);
                ApiManager.getInstance(this).getTracker(coloocId, getTrackerSuccessListener(), getTrackerErrorListener(), this);
                // Removing the sticky event stops it being delivered again at the next onStart.
                EventBus.getDefault().removeStickyEvent(event);
            }
        }
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // Only a successful result from the phone-number picker is handled; a cancel returns
        // RESULT_CANCELED and nothing happens.
        if (reqCode == SELECT_PHONE_NUMBER && resultCode == Activity.RESULT_OK) {
            Uri contactUri = data.getData();
            String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};

            // The projection asks only for the number and the display name of the picked phone
            // row.
            Cursor cursor = getContentResolver().query(contactUri, projection, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                int numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                int nameIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);

                contactNumber = cursor.getString(numberIndex);
                contactName = cursor.getString(nameIndex);

                // The SMS screen opens only when the picked row could be read; otherwise the pick
                // is dropped.
                openSmsDialog(contactName,contactNumber);

            }
            // The cursor is closed whether or not a row was read.
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Registering here delivers any pending sticky SilentEvent at once, on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // While stopped the activity receives no events; a sticky event posted then waits until
        // the next onStart.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Applies a fresh tracker snapshot. Only a reply with status "0" is used, and only its first
     * result. All tracker fields are overwritten from it and then bindDataToViews redraws the
     * screen. Any exception while parsing or reading, for example an empty result list, is caught
     * and leaves the previous values shown.
     */
    private Response.Listener<JSONObject> getTrackerSuccessListener() {

        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Log.i("tx-->",  response.toString());
                try {
                    if (response != null) {

                        ColoocInfo coloocInfo = new Gson().fromJson(response.toString(), ColoocInfo.class);
                        if (coloocInfo != null && coloocInfo.getStatus().equals("0")) {

                            ResultList resultList = coloocInfo.getResultList().get(0);
                            if (resultList != null) {
                                coloocName = resultList.getColoocName();
                                address = resultList.getAddress();
                                seen = resultList.getDetectedTime();
                                coloocId = String.valueOf(resultList.getColoocId());


                                retrivedId = String.valueOf(resultList.getUserId());
                                userType = resultList.getUserType();

                                coloocColor = resultList.getColoocColor();
                                trackerStatus = resultList.getTrackerStatus();
                                coloocCategory = resultList.getColoocCategory();
                                latitude = resultList.getLatitude();
                                longitude = resultList.getLongitude();
                                severity = resultList.getTrackerStatusSeverity();
                                trackerType = resultList.getTrackerType();

                                bindDataToViews();
                            }
                        }
                    }
                } catch (Exception e) {

                }

            }
        };
    }


    /**
     * Tracker refresh failures are ignored, so the screen keeps the values it already shows.
     */
    private Response.ErrorListener getTrackerErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen returns to the foreground, including after the SMS screen or
        // the contact picker, so the header reflects the server's current state.
        ApiManager.getInstance(this).getTracker(coloocId, getTrackerSuccessListener(), getTrackerErrorListener(), this);

    }
}
