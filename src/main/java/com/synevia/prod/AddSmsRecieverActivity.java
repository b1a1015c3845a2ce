/*
 * Collects a name and phone number for a new SMS receiver of one colooc, posts them to the server,
 * then reloads that colooc's shared-user list and opens ShareListActivity with it. onCreate copies
 * the colooc's details from the launching intent into fields, and most of them are only forwarded
 * unchanged to ShareListActivity. The add request's success listener starts the shared-user
 * request, and that request's success listener merges dynamic and SMS receivers before finishing
 * this screen. A failure of either request shows a red snackbar.
 */
package com.synevia.prod;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.synevia.prod.model.Friend;
import com.synevia.prod.model.FriendList;
import com.synevia.prod.utils.ApiManager;
import com.synevia.prod.utils.ColoocConstants;
import com.synevia.prod.utils.MessageEvent;
import com.synevia.prod.utils.SharedPrefernceManager;
import com.synevia.prod.utils.StringHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class AddSmsRecieverActivity extends Activity {
    private EditText etFirstName,etMobileNumber;
    private ImageButton ibBack;
    private Button btnAdd;
    private CoordinatorLayout root;
    private SharedPrefernceManager mPrefernceManager;
    /**
     * Copied from the launching intent in onCreate and passed forward as extras in
     * sharedFriendsSuccessListener; coloocId is also the target of both server requests.
     */
    private String coloocName,address,seen,coloocId;
    private boolean location,move;
    private String retrivedId="",userType="";
    private String severity,coloocColor,trackerStatus,contactName,contactNumber,coloocCategory,trackerType;
    private double latitude,longitude;
    /**
     * friendLists starts as the intent's list but is replaced by the server result before it is
     * forwarded; smsLists starts empty and is replaced the same way.
     */
    private List<FriendList> friendLists,smsLists;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_sms_reciever);
        coloocName=getIntent().getStringExtra("name");
        address=getIntent().getStringExtra("address");
        seen=getIntent().getStringExtra("seen");
        location=getIntent().getBooleanExtra("location",false);
        move=getIntent().getBooleanExtra("move",false);
        coloocId=getIntent().getStringExtra("coloocId");
        retrivedId = getIntent().getStringExtra("userID");
        userType = getIntent().getStringExtra("userType");
        severity=getIntent().getStringExtra("severity");
        coloocColor=getIntent().getStringExtra("coloocColor");
        trackerStatus=getIntent().getStringExtra("trackerStatus");
        coloocCategory=getIntent().getStringExtra("coloocCategory");
        latitude=getIntent().getDoubleExtra("latitude",0);
        longitude=getIntent().getDoubleExtra("longitude",0);
        // The key "friedList" has to match the key the caller used, and the same key is used again
        // when forwarding.
        friendLists= (ArrayList<FriendList>) getIntent().getSerializableExtra("friedList");
        contactName=getIntent().getStringExtra("contactName");
        // The key "contactNUmber" is matched exactly, capitals included, against the caller's
        // extra.
        contactNumber=getIntent().getStringExtra("contactNUmber");
        trackerType=getIntent().getStringExtra("trackerType");
        smsLists=new ArrayList<>();
        mPrefernceManager=new SharedPrefernceManager(this);
        etFirstName=(EditText)findViewById(R.id.etFirstNme);
        root=(CoordinatorLayout)findViewById(R.id.root);
        etMobileNumber=(EditText)findViewById(R.id.etMobileNumber);
        btnAdd=(Button)findViewById(R.id.btnAdd);
        ibBack=(ImageButton)findViewById(R.id.ibBack);

        // Runs once before the watchers are attached, so the button starts disabled while both
        // fields are empty.
        enableDisableBtnAdd();
        etFirstName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                enableDisableBtnAdd();
            }
        });
        etMobileNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                enableDisableBtnAdd();
            }
        });
        // The watchers are already attached, so these setText calls fire afterTextChanged and
        // re-evaluate the button.
        if (contactName!=null &&!contactName.isEmpty()){
            etFirstName.setText(contactName);
        }
        if (contactNumber!=null && !contactNumber.isEmpty()){
            etMobileNumber.setText(contactNumber);
        }else {
            // With no contact number, the field starts with the value from
            // StringHelper.getCountryZipCode, so only the name field decides the initial button
            // state when that value is non-empty.
            etMobileNumber.setText(StringHelper.getCountryZipCode(this));
        }
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the mobile text is validated; the name is sent exactly as typed, with no
                // trimming.
                if (StringHelper.isValidPhoneNumber(etMobileNumber.getText().toString())){
                    JSONObject jsonObject=new JSONObject();
                    try {
                        jsonObject.put("name",etFirstName.getText().toString());
                        jsonObject.put("mobile",etMobileNumber.getText().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ApiManager.getInstance(AddSmsRecieverActivity.this).addSmsReceiver(coloocId,addSmsReceiverSuccessListener(),addSmsReceiverErrorListener(),AddSmsRecieverActivity
                            .this,jsonObject);
                }else {
                    createSnackBar(getString(R.string.invalid_phone_number),R.color.red);
                }
            }
        });
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private Response.ErrorListener addSmsReceiverErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                createSnackBar(getString(R.string.error_common),R.color.red);
            }
        };
    }

    private Response.Listener<JSONObject> addSmsReceiverSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Only a status string equal to "SUCCESS" continues. A null response, a missing
                // key or any other status ends here without showing any message.
                if (response!=null && response.has("status")){
                    try {
                        if (response.getString("status").equals("SUCCESS")){

                            // The event is posted as sticky, so a subscriber that registers later
                            // still receives REDIRECT_SHARE.
                            EventBus.getDefault().postSticky(new MessageEvent(MessageEvent.REDIRECT_SHARE, ""));
                            // Requests the shared users of this colooc for the user id stored in
                            // preferences; its success listener opens the next screen.
                            ApiManager.getInstance(AddSmsRecieverActivity.this).sharedUserListRequest(coloocId,mPrefernceManager.getUserId(),sharedFriendsSuccessListener(),sharedFriendErrorListener(),AddSmsRecieverActivity.this);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    private Response.Listener<JSONObject> sharedFriendsSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The whole response is mapped by Gson onto Friend, which supplies both the user
                // list and the SMS list.
                Friend friend =new Gson().fromJson(response.toString(), Friend.class);
                Log.i("friends list -->",friend.getResultList().toString());
                // This new list is replaced on the next line, so the forwarded list is the object
                // returned by getResultList with the SMS receivers appended.
                friendLists=new ArrayList<>();
                friendLists=friend.getResultList();
                smsLists=friend.getResultSmsList();
                for (FriendList user: friendLists){
                    user.setReceiverType(ColoocConstants.RECEIVER_TYPE_DYNAMIC);
                }
                // Each SMS receiver is tagged as SMS, marked shared with 1 and appended after the
                // users. For example, 3 users and 2 SMS receivers forward 5 entries, with the SMS
                // ones last.
                for (FriendList receiver :smsLists){
                    receiver.setReceiverType(ColoocConstants.RECEIVER_TYPE_SMS);
                    receiver.setShared(1);
                    friendLists.add(receiver);
                }

                Intent shareIntent=new Intent(AddSmsRecieverActivity.this,ShareListActivity.class);
                shareIntent.putExtra("name",coloocName);
                shareIntent.putExtra("seen", seen);
                shareIntent.putExtra("address",address);
                shareIntent.putExtra("location", location);
                shareIntent.putExtra("move",move);
                // The "" + concatenation turns a null coloocId, retrivedId, userType or severity
                // into the text "null". The other string extras are passed as they are and may be
                // null.
                shareIntent.putExtra("coloocId",""+coloocId);
                shareIntent.putExtra("userID",""+retrivedId);
                shareIntent.putExtra("userType",""+userType);
                // The list is copied into a new ArrayList so the extra is a serializable ArrayList
                // whatever List type getResultList returns.
                shareIntent.putExtra("friedList", new ArrayList<>(friendLists));
                shareIntent.putExtra("coloocColor",coloocColor);
                shareIntent.putExtra("trackerStatus",trackerStatus);
                shareIntent.putExtra("coloocCategory",coloocCategory);
                shareIntent.putExtra("latitude",latitude);
                shareIntent.putExtra("longitude",longitude);
                shareIntent.putExtra("severity",""+severity);
                shareIntent.putExtra("trackerType",trackerType);
                startActivity(shareIntent);
                // Finishing here means Back from ShareListActivity skips this form.
                finish();
            }
        };
    }

    private Response.ErrorListener sharedFriendErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                createSnackBar(getString(R.string.error_common),R.color.red);
            }
        };
    }

    /**
     * The button is enabled only when both fields contain at least one character; content is not
     * checked until the click.
     */
    private void enableDisableBtnAdd() {
        if (etFirstName.getText().toString().isEmpty() || etMobileNumber.getText().toString().isEmpty()){
            btnAdd.setEnabled(false);
        }else{
            btnAdd.setEnabled(true);
        }
    }
    /**
     * color is a color resource id resolved through ContextCompat; the message text is forced to
     * white on that background.
     */
    private void createSnackBar(String msg,int color){
        Snackbar snackbar =
                Snackbar.make(root,msg, Snackbar.LENGTH_SHORT);
        View snackbarView=snackbar.getView();
        ViewGroup view=(ViewGroup) snackbarView;
        // Looks up the design library's own snackbar_text view inside the snackbar layout to
        // recolour it.
        TextView txt=(TextView)view.findViewById(R.id.snackbar_text);
        txt.setTextColor(Color.WHITE);
        snackbarView.setBackgroundColor(ContextCompat.getColor(AddSmsRecieverActivity.this,color));
        snackbar.show();
    }
}
