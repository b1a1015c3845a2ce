/*
 * Holds one message that is identified by an integer request code, and the constants below are
 * those codes. Each constructor sets the code and one group of payload fields: text; a position
 * with its tracker and marker; a minimum and maximum; or a name and category. Fields outside that
 * group keep Java defaults (null, 0 or false), so a receiver should read only the fields that
 * belong to the code it got. Setters can change any field after construction.
 */
package com.synevia.prod.utils;

import com.google.android.gms.maps.model.MarkerOptions;

public class MessageEvent {

    private MarkerOptions marker;
    private int requestCode;

    private String  message;
    private double longt;
    private boolean isNewDataAvailable;

    private double lat;
    private String trackerName,trackerId;
    private String name;

    private int category;

    /**
     * Filled by the three-int constructor and by the setters.
     */
    private int minimum,maximum;

    /**
     * Each code here is distinct, with 10001 to 10013 used in a run and LOGOUT_REQUEST outside it,
     * so a new code needs a value not yet taken.
     */
    public static final int REDIRECT_FROM_QR=10012;

    public static final int REDIRECT_SHARE=10011;

    public static final int RETURN_TEMP_DATA=10010;

    public static final int REFRESH_SHARE_DATA=10009;

    public static final int SEND_MARKER=10008;

    public static final int REFRESH_MAP=10007;

    public static final int SHOW_MAP=10006;

    public static final int SECURITY_REFRESH=10004;

    public static final int SECURITY_REFRESH_LIST=10005;

    public static final int UPDATE_GEOFENCE_SHARE=10003;

    public static final int UPDATE_GEOFENCE=10002;

    public static final int BLE_DEVICE_FOUND = 10001;

    public static final int LOGOUT_REQUEST = 1991812;

    public static final int REFRESH_ADVANCED_CONFIG = 10013;



    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }


    /**
     * Leaves the request code at 0, which matches none of the constants until setRequestCode is
     * called.
     */
    public MessageEvent() {}

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public MessageEvent(int requestCode){
        this.requestCode=requestCode;
    }

    public MessageEvent(int requestCode,String message){
        this.requestCode=requestCode;
        this.message=message;
    }



    /**
     * Takes latitude before longitude, in the same order as the lat and longt fields.
     */
    public MessageEvent(int requestCode, double lat, double longt, String trackerName, String trackerId, MarkerOptions marker){
        this.requestCode=requestCode;
        this.lat=lat;
        this.longt=longt;
        this.trackerName=trackerName;
        this.trackerId=trackerId;
        this.marker=marker;
    }

    public MessageEvent(int requestCode, MarkerOptions marker) {
        this.requestCode=requestCode;
        this.marker=marker;
    }

    /**
     * This overload and the (int, String, int) one below are chosen by the type of the second
     * argument.
     */
    public MessageEvent(int requestCode,int minimum,int maximum){
        this.requestCode=requestCode;
        this.minimum=minimum;
        this.maximum=maximum;
    }

    public MessageEvent(int requestCode,String name,int category){
        this.requestCode=requestCode;
        this.name=name;
        this.category=category;
    }


    public int getMinimum() {
        return minimum;
    }

    public void setMinimum(int minimum) {
        this.minimum = minimum;
    }

    public int getMaximum() {
        return maximum;
    }

    public void setMaximum(int maximum) {
        this.maximum = maximum;
    }

    /**
     * Integer arguments bind to this overload rather than the double one, and the value is stored
     * widened to double.
     */
    public void setLongt(long longt) {
        this.longt = longt;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLongt() {
        return longt;
    }

    public void setLongt(double longt) {
        this.longt = longt;
    }

    public String getTrackerName() {
        return trackerName;
    }

    public void setTrackerName(String trackerName) {
        this.trackerName = trackerName;
    }

    public String getTrackerId() {
        return trackerId;
    }

    public void setTrackerId(String trackerId) {
        this.trackerId = trackerId;
    }

    public MarkerOptions getMarker() {
        return marker;
    }

    public void setMarker(MarkerOptions marker) {
        this.marker = marker;
    }

    /**
     * No constructor sets this, so it stays false unless setNewDataAvailable is called.
     */
    public boolean isNewDataAvailable() {
        return isNewDataAvailable;
    }

    public void setNewDataAvailable(boolean newDataAvailable) {
        isNewDataAvailable = newDataAvailable;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }
}
