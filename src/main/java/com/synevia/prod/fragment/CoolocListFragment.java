/*
 * Shows the signed-in user's coolocs in a ListView, loads them from the tracker endpoint and opens
 * a detail screen when a row is tapped. A refresh request goes out when the fragment resumes, when
 * it becomes visible to the user, or when certain sticky EventBus events arrive. Each successful
 * reply is parsed with Gson and replaces the list adapter. The request reads the user id and
 * access token through the preference manager created in onCreate. EventBus registration is tied
 * to onStart and onStop, and the host activity must implement OnFragmentInteractionListener.
 */
package com.synevia.prod.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.os.ConfigurationCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.synevia.prod.ActivationActivity;
import com.synevia.prod.MyVolley;
import com.synevia.prod.R;
import com.synevia.prod.ShareColoocActivity;
import com.synevia.prod.adapter.ColoocListAdapter;
import com.synevia.prod.model.ColoocInfo;
import com.synevia.prod.model.ResultList;
import com.synevia.prod.utils.ConfigURL;
import com.synevia.prod.utils.MessageEvent;
import com.synevia.prod.utils.SharedPrefernceManager;
import com.synevia.prod.utils.SilentEvent;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link CoolocListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CoolocListFragment extends Fragment implements View.OnClickListener {

    /**
     * These are the Bundle keys under which newInstance stores its two strings and onCreate reads
     * them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private Activity activity;

    private String mParam1;
    private String mParam2;

    private ListView lvColoocs;
    /**
     * This list is replaced wholesale by each successful response and is the same list handed to
     * the current adapter.
     */
    private List<ResultList> results;
    private SharedPrefernceManager mPrefernceManager;
    private ColoocListAdapter listAdapter;

    private OnFragmentInteractionListener mListener;
    private View rootView;

    private ImageButton ivAddNew;
    /**
     * Shared by the item click handler to serialise a row's alarms into one JSON string extra.
     */
    private Gson gson=new Gson();

    public CoolocListFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CoolocListFragment.
     */
    public static CoolocListFragment newInstance(String param1, String param2) {
        // Passing values through setArguments instead of a constructor keeps them in the Bundle
        // the framework restores when it recreates the fragment.
        CoolocListFragment fragment = new CoolocListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // The host activity is cached here and used as the Context for the preference manager, the
        // adapter and every launched intent.
        activity = getActivity();
        mPrefernceManager = new SharedPrefernceManager(activity);


        results = new ArrayList<>();

    }

    @Override
    public void onResume() {

        super.onResume();
        // Refreshing on every resume reloads the list after returning from the detail or
        // activation screen.
        createLatesColoocInfoRequest();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Only a change to visible triggers a refresh; being hidden sends nothing. Before the
        // fragment is resumed (the pager may mark it visible before onCreate), onResume refreshes.
        if (isVisibleToUser && isResumed()) {
            Log.i("ScreenCall", "List");
            createLatesColoocInfoRequest();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_cooloc_list, container, false);

        lvColoocs = (ListView) rootView.findViewById(R.id.lvColoocList);


        lvColoocs.setOnItemClickListener(new AdapterView.OnItemClickListener()

        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The adapter item at the clicked index is the ResultList row drawn there.
                ResultList selectedItem = (ResultList) adapterView.getItemAtPosition(i);

                Intent intent = new Intent(activity, ShareColoocActivity.class);
                intent.putExtra("name", selectedItem.getColoocName());
                intent.putExtra("seen", selectedItem.getDetectedTime());
                intent.putExtra("address", selectedItem.getAddress());
                intent.putExtra("location", "false");
                intent.putExtra("move", "false");
                // Appending an empty string sends each value as its String form, so these extras
                // travel as strings; a getter returning a null object would send the text null.
                intent.putExtra("coloocId", selectedItem.getColoocId() + "");
                intent.putExtra("userID", selectedItem.getUserId() + "");
                intent.putExtra("userType", selectedItem.getUserType() + "");
                intent.putExtra("coloocColor", selectedItem.getColoocColor() + "");
                intent.putExtra("trackerStatus", selectedItem.getTrackerStatus() + "");
                intent.putExtra("coloocCategory", selectedItem.getColoocCategory() + "");
                intent.putExtra("latitude", selectedItem.getLatitude());
                intent.putExtra("longitude", selectedItem.getLongitude());
                intent.putExtra("alertProfile", "0");
                intent.putExtra("fName", selectedItem.getOwnerFirstName() + "");
                intent.putExtra("lName", selectedItem.getOwnerLastName() + "");
                intent.putExtra("statuName", selectedItem.getTrackerStatusName() + "");
                intent.putExtra("severity", selectedItem.getTrackerStatusSeverity() + "");
                intent.putExtra("screenCaller", "2"); //1 from map,2 from list
                intent.putExtra("alarmTriggeredAt", selectedItem.getTrackerLatestAlertTriggeredAt());
                intent.putExtra("temperature", selectedItem.getTemperature() + "");
                intent.putExtra("batteryLevel", selectedItem.getBatteryLevel() + "");
                intent.putExtra("imei", selectedItem.getImei());
                intent.putExtra("permission", selectedItem.getUserPermission());
                intent.putExtra("activeMessage", selectedItem.getActiveMsg() + "");
                intent.putExtra("passiveMessage", selectedItem.getInactiveMsg() + "");
                intent.putExtra("maxTemperature", selectedItem.getMaxTemperature() + "");
                intent.putExtra("minTemperature", selectedItem.getMinTemperature() + "");
                intent.putExtra("activeMessageTitle", selectedItem.getActiveMsgTitle());
                intent.putExtra("passiveMessageTitle", selectedItem.getInactiveMsgTitle());
                intent.putExtra("severityId", selectedItem.getTrackerStatusId() + "");
                // All alarms travel as a single JSON string extra rather than as separate values.
                intent.putExtra("alarms", gson.toJson(selectedItem.getAlarms()));
                intent.putExtra("batteryLevelMsg", selectedItem.getBatteryLevelMsg() + "");
                intent.putExtra("batteryLevelSeverity", selectedItem.getBatteryLevelSeverity() + "");
                intent.putExtra("trackerType", selectedItem.getTrackerType() + "");
                startActivity(intent);

            }
        });

        ivAddNew = (ImageButton) rootView.findViewById(R.id.ivAddNew);
        ivAddNew.setOnClickListener(this);

        return rootView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throwing here makes a host without the listener fail on attach rather than later.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that onButtonPressed does nothing once the fragment is detached.
        mListener = null;
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();

        // Only the add button is registered with this handler, and it opens the activation screen.
        switch (id) {
            case R.id.ivAddNew:
                startActivity(new Intent(activity, ActivationActivity.class));
                break;
        }


    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    private void createLatesColoocInfoRequest() {

        RequestQueue queue = MyVolley.getRequestQueue();
        // The body holds only the stored user id. If put throws, the request is still sent with an
        // empty object.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", mPrefernceManager.getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET, ConfigURL.TRACKER_ROOT, jsonObject, latestInfoRequestSuccessListener(), latestInfoErrorListener()) {
            // Auth, language, client and app type headers
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                // The language comes from the device's system configuration, using the first
                // preferred locale's code, such as en.
                Locale current = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
                // The token is read each time the headers are built, so a token changed in
                // preferences is used by the next request.
                params.put("Authorization", "Bearer " + mPrefernceManager.getColoocAccessToken());
                params.put("Accept-Language", current.getLanguage());
                params.put("User-Agent", "Android :" + Build.VERSION.RELEASE);
                params.put("x-app-type", "cpod");
                return params;
            }
        };

        // This allows 30000 ms, or 30 seconds, for the first attempt, with Volley's default retry
        // count and backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonObjectRequest);
    }

    private com.android.volley.Response.Listener<JSONObject> latestInfoRequestSuccessListener() {
        return new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String res = response.toString();
                Log.i("ddd full list--->", res);

                Gson gson = new Gson();
                // The whole reply is mapped onto ColoocInfo, and its result list supplies the
                // rows.
                ColoocInfo latestColoocInfo = gson.fromJson(res, ColoocInfo.class);
                Log.i("ddd status list-->", latestColoocInfo.getStatus());


                results = new ArrayList<ResultList>();
                results = latestColoocInfo.getResultList();
                // A reply without a result list leaves the current adapter and the rows on screen
                // unchanged.
                if (results != null) {
                    // A new adapter is built for every response instead of updating the old one.
                    listAdapter = new ColoocListAdapter(activity, R.layout.custom_list_item, results);
                    lvColoocs.setAdapter(listAdapter);


                }

            }
        };
    }

    private com.android.volley.Response.ErrorListener latestInfoErrorListener() {
        return new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged, and the list keeps whatever it last showed.
                Log.i("ddd -->", error.toString());
            }
        };

    }


    @Override
    public void onStart() {
        // Registering delivers any sticky MessageEvent or SilentEvent already posted, so a refresh
        // event posted while the fragment was stopped is handled now.
        EventBus.getDefault().register(this);
        super.onStart();

    }

    @Override
    public void onStop() {
        // Paired with onStart, so that while stopped the fragment receives no events and starts no
        // requests from them.
        EventBus.getDefault().unregister(this);


        super.onStop();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {

        // SECURITY_REFRESH and SECURITY_REFRESH_LIST both only refresh. Removing the sticky event afterwards keeps it
        // from being delivered again at the next onStart.
        if (event.getRequestCode() == MessageEvent.SECURITY_REFRESH) {

            createLatesColoocInfoRequest();

            EventBus.getDefault().removeStickyEvent(event);


        }
        else if(event.getRequestCode() == MessageEvent.SECURITY_REFRESH_LIST){
            createLatesColoocInfoRequest();

            EventBus.getDefault().removeStickyEvent(event);

        }

    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSilentEvent(SilentEvent event) {
        // Only REFRESH_WITH_NEW_DATA with new data triggers a refresh. Otherwise the sticky event stays in
        // place and is delivered again when the fragment next registers.
        if (event.getRequestCode() == SilentEvent.REFRESH_WITH_NEW_DATA) {

            if (event.isNewDataAvailable()) {

                Log.i("called-->", "List");
                createLatesColoocInfoRequest();

                EventBus.getDefault().removeStickyEvent(event);


            }

        }

    }
}
