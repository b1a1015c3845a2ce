/*
 * Shows one colooc's friends in a list. Each row has a share or stop-share button, and rows whose
 * receiver type is RECEIVER_TYPE_DYNAMIC also have a write-permission switch. getView binds each
 * row through a cached holder and attaches listeners that send requests. Permission updates and
 * SMS-receiver removal go through ApiManager, while sharing and stop-sharing are built here as
 * Volley POST string requests with JSON bodies. Each success callback changes the clicked
 * FriendList in place or removes it from items, then calls notifyDataSetChanged so the rows are
 * rebound from the updated data.
 */
package com.synevia.prod.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.ConfigurationCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.synevia.prod.MyVolley;
import com.synevia.prod.R;
import com.synevia.prod.model.FriendList;
import com.synevia.prod.utils.ApiManager;
import com.synevia.prod.utils.ColoocConstants;
import com.synevia.prod.utils.ConfigURL;
import com.synevia.prod.utils.SharedPrefernceManager;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendListAdapter extends ArrayAdapter<FriendList> {

    private Context context;
    private List<FriendList> items;
    /**
     * Set to the row being bound on each getView call and read only during that call; the click
     * and switch listeners fetch their own item instead.
     */
    FriendList currentItem;
    /**
     * Holds the friend from the most recent share-button click and is overwritten by the next one.
     */
    FriendList selectedFriend;
    private SharedPrefernceManager mPrefernceManager;
    /**
     * coloocId is sent with every request this adapter makes. userType decides whether the switch
     * can be toggled and must not be null, since getView calls userType.equals.
     */
    private String coloocId, userType;

    public FriendListAdapter(Context context, int textViewResourceId,
                             List<FriendList> objects, String coloocId, String userType) {
        super(context, textViewResourceId, objects);
        this.context = context;
        // The same list is passed to super, so removing from items changes what the adapter counts
        // and displays.
        this.items = objects;
        mPrefernceManager = new SharedPrefernceManager(context);
        this.coloocId = coloocId;
        this.userType = userType;

    }

    /**
     * Reuses a recycled row's holder from its tag or inflates friend_list_item and caches its
     * views, then resets the text, visibility and listeners each item kind uses, so nothing from
     * the row's previous item shows through.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        currentItem = new FriendList();
        currentItem = items.get(position);

        View view = convertView;
        final ViewHolder holder;

        if (view == null) {
            holder = new ViewHolder();

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the root's layout width and height from the XML are
            // not applied as layout params.
            view = inflater.inflate(R.layout.friend_list_item, null);

            holder.tvFirstName = (TextView) view.findViewById(R.id.tvFnameSh);
            holder.btnShare = (Button) view.findViewById(R.id.btnShareFriend);
            holder.swAdminPrivilages = (Switch) view.findViewById(R.id.swAdminPrivilages);
            holder.tvMobile = (TextView) view.findViewById(R.id.tvMobile);
            holder.adminPrevilageTextView = (TextView) view.findViewById(R.id.adminPrevilageTextView);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.swAdminPrivilages.setTag(position);
        // Dynamic receivers show first and last name with the permission switch; any other
        // receiver shows getName() and its mobile number instead.
        if (currentItem.getReceiverType() == ColoocConstants.RECEIVER_TYPE_DYNAMIC) {
            holder.tvFirstName.setText(currentItem.getFirstName() + " " + currentItem.getLastName());

            holder.swAdminPrivilages.setVisibility(View.VISIBLE);
            holder.adminPrevilageTextView.setVisibility(View.VISIBLE);
            holder.tvMobile.setVisibility(View.GONE);

            // Detach before setChecked so recycled rows don't fire a permission update
            holder.swAdminPrivilages.setOnCheckedChangeListener(null);
            // Only an OWNER gets a listener; for any other user type the switch only shows the
            // permission and cannot be toggled.
            if (userType.equals("OWNER")) {
                // Only "W" turns the switch on; "R", any other value or null leaves it off.
                if (currentItem.getUserPermission() != null && currentItem.getUserPermission().equals("W")) {
                    holder.swAdminPrivilages.setChecked(true);
                } else {
                    holder.swAdminPrivilages.setChecked(false);
                }
                // Re-enabled on every owner bind because a recycled row may have been disabled by
                // the non-owner branch.
                holder.swAdminPrivilages.setEnabled(true);

                // Built anew on each bind and capturing this call's position, so a toggle acts on
                // the item bound to the row in this call.
                holder.swAdminPrivilages.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        Integer pos = (Integer) holder.swAdminPrivilages.getTag();
                        FriendList friendList = items.get(position);
                        // Checked sends "W", unchecked sends "R"; the item's own permission
                        // changes only when the success callback runs.
                        String permition = "R";
                        if (isChecked) {
                            permition = "W";
                        }
                        ApiManager.getInstance(context).updateAdminPrivilleadges(coloocId, friendList.getId() + "",
                                permition, updateAdminPrivilleadgesSuccessListener(friendList, permition),
                                updateAdminPrivilleadgesErrorListener(), context);

                    }
                });
            } else {
                // Same on/off rule as the owner branch, but disabled, and no listener is attached
                // because it was cleared above.
                holder.swAdminPrivilages.setChecked("W".equals(currentItem.getUserPermission()));
                holder.swAdminPrivilages.setEnabled(false);
            }
        } else {
            holder.tvFirstName.setText(currentItem.getName());
            holder.swAdminPrivilages.setVisibility(View.GONE);
            holder.adminPrevilageTextView.setVisibility(View.GONE);
            holder.tvMobile.setVisibility(View.VISIBLE);
            holder.tvMobile.setText(currentItem.getMobile());
        }

        // Shared 0 and 1 use different backgrounds and texts, set for every row, recycled or not.
        if (currentItem.getShared() == 0) {
            holder.btnShare.setBackground(ContextCompat.getDrawable(context, R.drawable.button_light_green_transparent));
            holder.btnShare.setText(context.getResources().getString(R.string.share));
            holder.btnShare.setTextColor(ContextCompat.getColor(context, R.color.text_white));
        } else {
            holder.btnShare.setBackground(ContextCompat.getDrawable(context, R.drawable.button_light_green_small));
            holder.btnShare.setText(context.getResources().getString(R.string.stop_share));
            holder.btnShare.setTextColor(ContextCompat.getColor(context, R.color.text_white));
        }

        // Set on every bind; instead of getView's position it asks the ListView which position the
        // clicked row holds now.
        holder.btnShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i("user", mPrefernceManager.getUserId());
                // Expects the button to sit directly inside the row root and the row root directly
                // inside the ListView, since both parents are cast without checks.
                View vwParentRow = (View) v.getParent();
                ListView lstFriends = (ListView) vwParentRow.getParent();
                int position = lstFriends.getPositionForView(vwParentRow);
                // Each request's callbacks are given the friend clicked, so a second click before
                // a reply arrives does not change which item they act on.
                selectedFriend = new FriendList();
                selectedFriend = items.get(position);
                Log.i("friend", selectedFriend.getId() + "");

                // Dynamic receivers switch on getShared(): 0 sends a share request, any other
                // value sends stop-sharing. Other receivers are removed as SMS receivers.
                if (selectedFriend.getReceiverType() == ColoocConstants.RECEIVER_TYPE_DYNAMIC) {
                    if (selectedFriend.getShared() == 0) {
                        shareColoocRequest(selectedFriend.getId() + "", coloocId, selectedFriend);
                    } else {
                        stopSharingRequest(coloocId, selectedFriend.getId() + "", selectedFriend);
                    }
                } else {

                    ApiManager.getInstance(context).removeSmsReceiver(String.valueOf(selectedFriend.getId()),
                            removeSmsReceiverSuccessListener(selectedFriend),
                            removeSmsReceiverErrorListcener(),
                            context);

                }

                // Runs right after the request is queued, before any reply, so it only rebinds
                // from unchanged data; the visible change comes later from the success callbacks.
                notifyDataSetChanged();
            }
        });


        return view;
    }

    /**
     * Failures are ignored; the friend stays in the list and nothing is shown to the user.
     */
    private Response.ErrorListener removeSmsReceiverErrorListcener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        };
    }

    private Response.Listener<JSONObject> removeSmsReceiverSuccessListener(final FriendList friend) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // Status "0" means success and removes the friend; any other status or a
                // missing key leaves the list unchanged.
                if (response != null && response.has("status")) {
                    try {
                        if (response.getString("status").equals("0")) {
                            // List.remove(Object) drops the first element equal to friend; if it
                            // is already gone, nothing changes.
                            items.remove(friend);
                            notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        };
    }

    private Response.ErrorListener updateAdminPrivilleadgesErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The item keeps its permission; rebinding turns the switch back to it.
                notifyDataSetChanged();
                Toast.makeText(context, R.string.error_common, Toast.LENGTH_SHORT).show();
            }
        };
    }

    /**
     * The response is only logged; the permission is stored without checking it, so later rebinds
     * keep the switch where the user left it.
     */
    private Response.Listener<JSONObject> updateAdminPrivilleadgesSuccessListener(final FriendList friendList, final String permtion) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("res-->", response.toString());
                friendList.setUserPermission(permtion);
            }
        };
    }


    /**
     * The colooc id and the friend id are sent as "stringParam" and "longParam"; callers pass the
     * colooc id first here, the reverse of shareColoocRequest.
     */
    private void stopSharingRequest(String coloocId, String friendId, FriendList friend) {
        // Builds a JSON body and a POST to DELETE_COLOOC whose overrides supply headers, the UTF-8
        // body and the content type; nothing is sent until the request is added to the shared
        // queue.
        RequestQueue requsetQueue = MyVolley.getRequestQueue();

        JSONObject object = new JSONObject();
        try {
            // Both values go in as JSON strings, e.g. friend id 42 is sent as "42", not the number
            // 42.
            object.put("longParam", friendId);
            object.put("stringParam", coloocId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Kept as a final string so the anonymous request's getBody can read it.
        final String mRequestBody = object.toString();

        StringRequest request = new StringRequest(Request.Method.POST,
                ConfigURL.DELETE_COLOOC, stopSharingRequestSuccessListener(friend),
                stopSharingRequestErrorListener()) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();

                // Uses the first system locale, not the app's; a device set to French sends "fr".
                Locale current = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);

                // The token is read from preferences when Volley asks for headers, not when the
                // request is built.
                headers.put("Authorization", "Bearer " + mPrefernceManager.getColoocAccessToken());
                headers.put("Accept-Language", current.getLanguage());
                headers.put("User-Agent", "Android :" + Build.VERSION.RELEASE);
                headers.put("x-app-type", "cpod");
                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // Encoded as UTF-8 to match the charset declared in getBodyContentType.
                    return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", mRequestBody, "utf-8");
                    return null;
                }
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Decodes with the charset from the response headers, or Volley's ISO-8859-1
                // default when none is given. An unsupported charset leaves the string empty,
                // which never equals "0", so the friend is not removed.
                String responseString = "";
                if (response != null) {
                    try {
                        responseString = new String(response.data,
                                HttpHeaderParser.parseCharset(response.headers));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                return Response.success(responseString,
                        HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        requsetQueue.add(request);

    }

    /**
     * Only logs; the friend stays shared and its button keeps showing stop-share.
     */
    private Response.ErrorListener stopSharingRequestErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("stop sharing error", error.toString());
            }
        };
    }

    /**
     * The body must be exactly "0" to remove the friend; anything else is only logged.
     */
    private Response.Listener<String> stopSharingRequestSuccessListener(final FriendList friend) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("stop response", response.toString());
                if (response.toString().equals("0")) {
                    // A stopped friend is removed from the list rather than marked unshared.
                    items.remove(friend);
                    notifyDataSetChanged();
                }
            }
        };
    }

    /**
     * The friend id is sent as "sharerId", then the colooc id.
     */
    private void shareColoocRequest(String friendId, String coloocId, FriendList friend) {
        // Same setup as stopSharingRequest, with identical headers, body encoding and parsing;
        // only the URL (SHARE_OWN_COLOOC), the body keys and the callbacks differ.
        RequestQueue requsetQueue = MyVolley.getRequestQueue();

        JSONObject object = new JSONObject();
        try {
            // Sent as JSON strings, e.g. friend id 7 becomes "sharerId":"7".
            object.put("sharerId", friendId);
            object.put("coloocId", coloocId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String mRequestBody = object.toString();

        StringRequest request = new StringRequest(Request.Method.POST,
                ConfigURL.SHARE_OWN_COLOOC, shareColoocRequestSuccessListener(friend),
                shareColoocRequestErrorListener()) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();

                Locale current = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);

                headers.put("Authorization", "Bearer " + mPrefernceManager.getColoocAccessToken());
                headers.put("Accept-Language", current.getLanguage());
                headers.put("User-Agent", "Android :" + Build.VERSION.RELEASE);
                headers.put("x-app-type", "cpod");
                return headers;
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
                        responseString = new String(response.data,
                                HttpHeaderParser.parseCharset(response.headers));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                return Response.success(responseString,
                        HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        requsetQueue.add(request);

    }

    /**
     * Only logs; getShared() stays 0, so the row keeps offering share.
     */
    private Response.ErrorListener shareColoocRequestErrorListener() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error -->", error.toString());
            }
        };
    }

    /**
     * On "0" the friend is marked shared and the rows are rebound, so whichever row shows that
     * friend now is restyled, even if views were recycled meanwhile.
     */
    private Response.Listener<String> shareColoocRequestSuccessListener(final FriendList friend) {
        return new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("response -->", response.toString());
                if (response.toString().equals("0")) {
                    // Marks the item shared, so it shows stop-share and the next click on it
                    // sends stop-sharing.
                    friend.setShared(1);
                    notifyDataSetChanged();
                }
            }
        };
    }

    /**
     * Stored in the row's tag so recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {
        TextView tvFirstName;
        TextView tvLastName;
        TextView tvMobile;
        TextView adminPrevilageTextView;
        Button btnShare;
        Switch swAdminPrivilages;

    }
}
