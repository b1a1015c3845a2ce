/*
 * Maps one JSON record for a tracked item through Gson. It covers identity and name, last position
 * and detection time, owner and user links, status with severity, battery and temperature readings
 * with limits, alarms, and display messages. Every field has a getter, and all but geofence and
 * trackerStatus have a setter. Field names follow their JSON keys except geofence (key geoFence),
 * trackerLatestAlertTriggeredAt (key trackerLastAlarmAt) and factoryKey (key factory_key). Boxed
 * fields without an initializer read as null when their key is absent, while the three primitive
 * alarm flags read as false.
 */
package com.synevia.prod.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ResultList {

    @SerializedName("rownum")
    @Expose
    private Integer rownum;

    /**
     * An Integer here, while Beacon and Geofence keep coloocId as a String, so matching records
     * across these types needs a conversion such as String.valueOf.
     */
    @SerializedName("coloocId")
    @Expose
    private Integer coloocId;

    @SerializedName("coloocName")
    @Expose
    private String coloocName;

    @SerializedName("coloocColor")
    @Expose
    private String coloocColor;

    @SerializedName("coloocCategory")
    @Expose
    private String coloocCategory;

    /**
     * Latitude and longitude are boxed, so unboxing a missing coordinate into a double throws
     * NullPointerException; check for null before use.
     */
    @SerializedName("latitude")
    @Expose
    private Double latitude;
    @SerializedName("longitude")
    @Expose
    private Double longitude;
    @SerializedName("detectedTime")
    @Expose
    private String detectedTime;

    /**
     * These notification settings are Boolean, so they can be true, false, or null when the key is
     * missing, unlike the primitive alarm flags further down.
     */
    @SerializedName("moveNotification")
    @Expose
    private Boolean moveNotification;
    @SerializedName("locationNotification")
    @Expose
    private Boolean locationNotification;
    /**
     * Typed as Object, so Gson keeps whatever JSON value arrives: a string as String, a number as
     * Double, true or false as Boolean, an object as a map and an array as a list. Callers must
     * check the type before casting.
     */
    @SerializedName("status")
    @Expose
    private java.lang.Object status;
    @SerializedName("coloocUserId")
    @Expose
    private Integer coloocUserId;
    @SerializedName("userId")
    @Expose
    private Integer userId;
    @SerializedName("address")
    @Expose
    private String address;
    /**
     * Starts as an empty list, so a missing key leaves it empty rather than null; an explicit JSON
     * null still replaces it with null.
     */
    @SerializedName("userIdNameUsers")
    @Expose
    private List<UserIdNameUser> userIdNameUsers = new ArrayList<>();

    @SerializedName("parentId")
    @Expose
    private Integer parentId;

    @SerializedName("userType")
    @Expose
    private String userType;

    @SerializedName("ownerFirstName")
    @Expose
    private String ownerFirstName;
    /**
     * Filled from the key geoFence with a full nested Geofence; it is read through getGeoFence and
     * has no setter.
     */
    @SerializedName("geoFence")
    @Expose
    private Geofence geofence;


    @SerializedName("ownerLastName")
    @Expose
    private String ownerLastName;

    /**
     * Can be read through getTrackerStatus but has no setter.
     */
    @SerializedName("trackerStatus")
    @Expose
    private String trackerStatus;

    @SerializedName("trackerStatusId")
    @Expose
    private Integer trackerStatusId;

    @SerializedName("trackerStatusName")
    @Expose
    private String trackerStatusName;

    @SerializedName("trackerStatusSeverity")
    @Expose
    private String trackerStatusSeverity;

    /**
     * Only the annotation value ties this field to the JSON key trackerLastAlarmAt. The field and
     * getter names can change freely, but the key string cannot.
     */
    @SerializedName("trackerLastAlarmAt")
    @Expose
    private String trackerLatestAlertTriggeredAt;


    /**
     * Battery level and temperature are Double and may be null. minTemperature and maxTemperature
     * below are Integer, so comparing them mixes types and needs both values unboxed.
     */
    @SerializedName("batteryLevel")
    @Expose
    private Double batteryLevel;

    @SerializedName("temperature")
    @Expose
    private Double temperature;


    /**
     * Package-private and without an initializer, so unlike userIdNameUsers it is null when the
     * key alarms is absent.
     */
    @SerializedName("alarms")
    @Expose
    ArrayList<Alarm> alarms;

    @SerializedName("macAddressShort")
    @Expose
    private Integer macAddressShort;
    @SerializedName("imei")
    @Expose
    private String imei;
    /**
     * The snake_case key factory_key maps to the camelCase field factoryKey through this
     * annotation alone.
     */
    @SerializedName("factory_key")
    @Expose
    private String factoryKey;
    @SerializedName("userPermission")
    @Expose
    private String userPermission;

    /**
     * The Integer limits stay null when absent, so a range check against temperature must handle a
     * missing minimum or maximum.
     */
    @SerializedName("minTemperature")
    @Expose
    private Integer minTemperature;

    @SerializedName("maxTemperature")
    @Expose
    private Integer maxTemperature;

    /**
     * The titles and messages are plain strings received with the record; nothing in this class
     * builds or formats them.
     */
    @SerializedName("inactiveMsgTitle")
    @Expose
    private String inactiveMsgTitle;

    @SerializedName("activeMsgTitle")
    @Expose
    private String activeMsgTitle;

    @SerializedName("batteryLevelMsg")
    @Expose
    private String batteryLevelMsg;

    @SerializedName("batteryLevelSeverity")
    @Expose
    private String batteryLevelSeverity;

    @SerializedName("inactiveMsg")
    @Expose
    private String inactiveMsg;

    @SerializedName("activeMsg")
    @Expose
    private String activeMsg;

    @SerializedName("trackerType")
    @Expose
    private String trackerType;





    /**
     * Primitive flags: a missing key leaves false, and Gson skips a JSON null for primitive
     * fields, so a null also yields false.
     */
    @SerializedName("movementAlarm")
    @Expose
    private boolean movementAlarm;


    @SerializedName("temperatureAlarm")
    @Expose
    private boolean temperatureAlarm;

    @SerializedName("geofenceAlarm")
    @Expose
    private boolean geofenceAlarm;

    public String getTrackerType() {
        return trackerType;
    }

    public void setTrackerType(String trackerType) {
        this.trackerType = trackerType;
    }

    public String getActiveMsg() {
        return activeMsg;
    }

    public void setActiveMsg(String activeMsg) {
        this.activeMsg = activeMsg;
    }

    public String getInactiveMsg() {
        return inactiveMsg;
    }

    public void setInactiveMsg(String inactiveMsg) {
        this.inactiveMsg = inactiveMsg;
    }

    public String getBatteryLevelSeverity() {
        return batteryLevelSeverity;
    }

    public void setBatteryLevelSeverity(String batteryLevelSeverity) {
        this.batteryLevelSeverity = batteryLevelSeverity;
    }



    public String getBatteryLevelMsg() {
        return batteryLevelMsg;
    }

    public void setBatteryLevelMsg(String batteryLevelMsg) {
        this.batteryLevelMsg = batteryLevelMsg;
    }

    public String getActiveMsgTitle() {
        return activeMsgTitle;
    }

    public void setActiveMsgTitle(String activeMsgTitle) {
        this.activeMsgTitle = activeMsgTitle;
    }

    public String getInactiveMsgTitle() {
        return inactiveMsgTitle;
    }

    public void setInactiveMsgTitle(String inactiveMsgTitle) {
        this.inactiveMsgTitle = inactiveMsgTitle;
    }
    public Integer getMinTemperature() {
        return minTemperature;
    }

    public void setMinTemperature(Integer minTemperature) {
        this.minTemperature = minTemperature;
    }


    public Integer getMaxTemperature() {
        return maxTemperature;
    }

    public void setMaxTemperature(Integer maxTemperature) {
        this.maxTemperature = maxTemperature;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getUserPermission() {
        return userPermission;
    }

    public void setUserPermission(String userPermission) {
        this.userPermission = userPermission;
    }

    public String getFactoryKey() {
        return factoryKey;
    }

    public void setFactoryKey(String factoryKey) {
        this.factoryKey = factoryKey;
    }

    public Integer getMacAddressShort() {
        return macAddressShort;
    }

    public void setMacAddressShort(Integer macAddressShort) {
        this.macAddressShort = macAddressShort;
    }

    /**
     * Returns the stored list itself, so adding or removing alarms through it changes this record;
     * the result may be null.
     */
    public ArrayList<Alarm> getAlarms() {
        return alarms;
    }

    public void setAlarms(ArrayList<Alarm> alarms) {
        this.alarms = alarms;
    }



    public Integer getRownum() {
        return rownum;
    }

    public void setRownum(Integer rownum) {
        this.rownum = rownum;
    }

    public Integer getColoocId() {
        return coloocId;
    }

    public void setColoocId(Integer coloocId) {
        this.coloocId = coloocId;
    }

    public String getColoocName() {
        return coloocName;
    }

    public void setColoocName(String coloocName) {
        this.coloocName = coloocName;
    }

    public String getColoocColor() {
        return coloocColor;
    }

    public void setColoocColor(String coloocColor) {
        this.coloocColor = coloocColor;
    }

    public String getColoocCategory() {
        return coloocCategory;
    }

    public void setColoocCategory(String coloocCategory) {
        this.coloocCategory = coloocCategory;
    }


    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }


    public String getDetectedTime() {
        return detectedTime;
    }

    public void setDetectedTime(String detectedTime) {
        this.detectedTime = detectedTime;
    }

    public Boolean getMoveNotification() {
        return moveNotification;
    }

    public void setMoveNotification(Boolean moveNotification) {
        this.moveNotification = moveNotification;
    }

    public Boolean getLocationNotification() {
        return locationNotification;
    }

    public void setLocationNotification(Boolean locationNotification) {
        this.locationNotification = locationNotification;
    }

    /**
     * Returns the raw Object; see the field for the types it can hold.
     */
    public java.lang.Object getStatus() {
        return status;
    }

    public void setStatus(java.lang.Object status) {
        this.status = status;
    }


    public Integer getColoocUserId() {
        return coloocUserId;
    }

    public void setColoocUserId(Integer coloocUserId) {
        this.coloocUserId = coloocUserId;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Hands back the live list, which may be empty, or null after a JSON null.
     */
    public List<UserIdNameUser> getUserIdNameUsers() {
        return userIdNameUsers;
    }

    public void setUserIdNameUsers(List<UserIdNameUser> userIdNameUsers) {
        this.userIdNameUsers = userIdNameUsers;
    }

    public Integer getParentId() {
        return parentId;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getOwnerFirstName() {
        return ownerFirstName;
    }

    public void setOwnerFirstName(String ownerFirstName) {
        this.ownerFirstName = ownerFirstName;
    }

    public String getOwnerLastName() {
        return ownerLastName;
    }

    public void setOwnerLastName(String ownerLastName) {
        this.ownerLastName = ownerLastName;
    }

    public String getTrackerStatus() {
        return trackerStatus;
    }

    /**
     * May be null when the record has no geoFence key.
     */
    public Geofence getGeoFence() {
        return geofence;
    }

    public String getTrackerStatusName() {
        return trackerStatusName;
    }

    public void setTrackerStatusName(String trackerStatusName) {
        this.trackerStatusName = trackerStatusName;
    }

    public String getTrackerStatusSeverity() {
        return trackerStatusSeverity;
    }

    public void setTrackerStatusSeverity(String trackerStatusSeverity) {
        this.trackerStatusSeverity = trackerStatusSeverity;
    }

    public String getTrackerLatestAlertTriggeredAt() {
        return trackerLatestAlertTriggeredAt;
    }

    public void setTrackerLatestAlertTriggeredAt(String trackerLatestAlertTriggeredAt) {
        this.trackerLatestAlertTriggeredAt = trackerLatestAlertTriggeredAt;
    }

    public Double getTemperature() {
        return temperature;
    }

    public void setTemperature(Double temperature) {
        this.temperature = temperature;
    }

    public Double getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(Double batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public Integer getTrackerStatusId() {
        return trackerStatusId;
    }

    public void setTrackerStatusId(Integer trackerStatusId) {
        this.trackerStatusId = trackerStatusId;
    }

    public boolean isGeofenceAlarm() {
        return geofenceAlarm;
    }

    public void setGeofenceAlarm(boolean geofenceAlarm) {
        this.geofenceAlarm = geofenceAlarm;
    }

    public boolean isTemperatureAlarm() {
        return temperatureAlarm;
    }

    public void setTemperatureAlarm(boolean temperatureAlarm) {
        this.temperatureAlarm = temperatureAlarm;
    }

    public boolean isMovementAlarm() {
        return movementAlarm;
    }

    public void setMovementAlarm(boolean movementAlarm) {
        this.movementAlarm = movementAlarm;
    }
}
