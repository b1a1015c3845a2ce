package com.synevia.prod.utils;

import com.synevia.prod.ColoocApplication;
import com.synevia.prod.R;

/**
 * All Url Constants are fetched from here
 */

public class ConfigURL {

    /**
     * Every INFO_* page below points at this same base address, so changing it moves all of them
     * at once.
     */
    public static final String WEB_VIEW_BASE_URL="https://www.vendor.example/en/tracker-lite/";

    public static final String INFO_TRACKER_INFO = WEB_VIEW_BASE_URL;

    public static final String INFO_SHARE_LIST = WEB_VIEW_BASE_URL;

    public static final String INFO_MAP = WEB_VIEW_BASE_URL;

    public static final String INFO_GEO = WEB_VIEW_BASE_URL;

    public static final String INFO_LIST = WEB_VIEW_BASE_URL;

    public static final String INFO_MENU = WEB_VIEW_BASE_URL;

    public static final String INFO_TEMPERATURE = WEB_VIEW_BASE_URL;

    public static final String INFO_GEO_CIRCLE = WEB_VIEW_BASE_URL;

    public static final String INFO_GEO_POLYGON = WEB_VIEW_BASE_URL;

	public static final String INFO_GEO_UPDATE = WEB_VIEW_BASE_URL;



    /**
     * The trailing space is part of the string and goes into any link built from it.
     */
    public static final String BUY_URL="https://webshop.vendor.example/en/products/tracker-lite/ ";

    public static final String TERMS_URL="https://www.vendor.example/en/"+"terms-and-conditions/";

    public static final String PRIVACY_URL="https://www.vendor.example/en/"+"privacy-policy/";



    /**
     * Read once when the class is first loaded, so the application object must already exist by
     * then. A change to the base_url resource takes effect only on the next process start.
     */
    public static final String BASE_URL = ColoocApplication.get().getResources().getString(R.string.base_url);

    // Users
    public static final String SIGNUP = BASE_URL+ "signup";

    // User Credentials
    public static final String CREDINTIAL = BASE_URL+ "oauth/token";

    // social login
    public static final String SOCIAL_LOGIN = BASE_URL+ "social";

    // Colooc Save
    public static final String COLOOC_SAVE = BASE_URL+ "secure/saveColoocIdentifires";

    // Colooc Activation
    public static final String ACTIVATION = BASE_URL+ "secure/trackers";

    // Update  Colooc
    public static final String UPDATE_COLOOC = BASE_URL+ "secure/updateColooc";

    // Update Colooc status
    public static final String UPDATE_COLOOC_STATUS = BASE_URL+ "secure/trackers";

    /**
     * The same path as ACTIVATION, UPDATE_COLOOC_STATUS and ACTIVATE_TRACKER. Those calls can
     * differ only by HTTP method or body.
     */
    public static final String TRACKER_ROOT = BASE_URL+ "secure/trackers";

    // User Details
    public static final String GET_USER = BASE_URL+ "secure/getUser";

    // User Update
    public static final String UPDATE_USER = BASE_URL+ "secure/updateUser";


    // Send Password Via Email
    public static final String SEND_PWORD_EMAIL = BASE_URL+ "recoverPassword";

    // update notification status for location and movement
    public static final String LOCATION_AND_MOVE_NOTIFY = BASE_URL+ "secure/updateUserNotificationStatus";

    // Log out
    public static final String LOG_OUT = BASE_URL+ "secure/logOutUser";

    // User List for Sharing
    public static final String FRIEND_LIST = BASE_URL+ "secure/getUserList";

    // Share Colooc

    public static final String SHARE_COLOOC = BASE_URL+ "secure/shareColooc";

    /**
     * Callers must replace placeholders such as {:id}, {:gid}, {imei} and {id} before sending, and
     * the two placeholder styles differ between constants.
     */
    public static final String SHARE_OWN_COLOOC = BASE_URL+ "secure/shareOwnColooc";

    // Delete Colooc
    public static final String DELETE_COLOOC = BASE_URL+ "secure/deleteColooc";

    // FCM Token

    public static final String FCM_TOKEN = BASE_URL+ "secure/updateNotifToken";

    // Uuid List

    public static final String UUID = BASE_URL+ "secure/getUuidList";

    // Config Params

    public static final String CONFIG_PARAMS = BASE_URL+ "getMobileConfigParams";

    // Users a tracker is shared with

    public static final String SHARED_FRIEND = BASE_URL+ "secure/getSharedUserList";
	
	// get list of Geofence
    public static final String GEOFENCE_LIST = BASE_URL + "secure/trackers/{:id}/geofences";

    // Add Geofence
    public static final String GEOFENCE_ADD = BASE_URL + "secure/trackers/{:id}/geofences";

    // Update Geofence
    public static final String GEOFENCE_UPDATE = BASE_URL + "secure/trackers/{:id}/geofences/{:gid}";

    // Delete Geofence
    public static final String GEOFENCE_DELETE = BASE_URL + "secure/trackers/{:id}/geofences/{:gid}";
	
	 // Tracker by IMEI
    public static final String TRACKER_IMEI = BASE_URL + "secure/trackers/imei/{imei}";

    //Activate Tracker
    public static final String ACTIVATE_TRACKER = BASE_URL + "secure/trackers";

    //Get Tracker info
    public static final String GET_TRACKER = BASE_URL + "secure/trackers/info/{:id}";

    //Grant permission to the shared user
    public static final String GRANT_ADMIN_PRIVILEDGE = BASE_URL + "secure/share/permission";

    // SMS get req
    public static final String SMSRECEIVER = BASE_URL + "secure/sms/{id}";

    // Check service Status
    public static final String SERVICE_STATUS = BASE_URL + "user/backgroundService";
}
