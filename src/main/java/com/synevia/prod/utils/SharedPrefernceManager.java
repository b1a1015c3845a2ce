/*
 * Persists app settings, login details and small lists in one private SharedPreferences file, with
 * a getter and setter pair per key. Every setter writes through the single editor made in the
 * constructor and calls commit() straight away, so the value is on disk before the setter returns
 * and any later read of the same file sees it. Getters fall back to a per-key default when the key
 * was never written. Beacon, UUID and MacKey lists are each stored as one Gson JSON array string,
 * and their add and remove methods load the whole list, change it and save it back.
 */
package com.synevia.prod.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.synevia.prod.model.Beacon;
import com.synevia.prod.model.MacKey;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SharedPrefernceManager {
    /**
     * Public file name, so any code that opens preferences under this name reads and writes the
     * same keys as this class.
     */
    public static final String PREFS_NAME = "CPodPreferenceFile";
    private String userId;
    private SharedPreferences mPrefs;
    private SharedPreferences.Editor prefsEditor;

    public SharedPrefernceManager(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // One editor is kept and reused by every setter; commit() writes all puts pending on it,
        // not only the one just made.
        prefsEditor = mPrefs.edit();
    }

    public String getColoocAccessToken() {
        return mPrefs.getString("colooc_access_token", null);
    }

    public void setColoocAccessToken(String accessToken) {
        prefsEditor.putString("colooc_access_token", accessToken);
        // commit() writes synchronously on the calling thread, and its boolean result is ignored
        // here and in every other setter.
        prefsEditor.commit();
    }

    public String getLoginType() {
        // Returns the literal "default" until setLoginType has been called, not null like most
        // other string getters.
        return mPrefs.getString("colooc_login_type", "default");

    }

    public void setLoginType(String loginType) {
        prefsEditor.putString("colooc_login_type", loginType);
        prefsEditor.commit();
    }

    public String getShareDetails() {
        return mPrefs.getString("colooc_share_detail", null);
    }

    public void setShareDetails(String shareDetails) {
        prefsEditor.putString("colooc_share_detail", shareDetails);
        prefsEditor.commit();
    }

    public boolean isShareAvailable() {
        return mPrefs.getBoolean("colooc_share_available", false);
    }

    public void setShareAvailable(boolean value) {
        prefsEditor.putBoolean("colooc_share_available", value);
        prefsEditor.commit();
    }

    public String getBLEDevice() {
        // This fixed address is returned until setBLEDevice stores another one.
        return mPrefs.getString("colooc_ble_device", "38:3A:21:D0:03:73");
    }

    public void setBLEDevice(String deviceID) {
        prefsEditor.putString("colooc_ble_device", deviceID);
        prefsEditor.commit();
    }


    /**
     * Replaces the whole stored list. Saving an empty list stores "[]", so getBeacons then returns
     * an empty list rather than null.
     */
    public void saveBeacons(List<Beacon> beaconList) {

        Gson g = new Gson();
        String json = g.toJson(beaconList);
        prefsEditor.putString("beaconList", json);
        prefsEditor.commit();
    }

    public ArrayList<Beacon> getBeacons() {
        // A missing key means no list was ever saved, and null is returned. Callers such as
        // addBeacon use this to start a fresh list.
        if (mPrefs.contains("beaconList")) {
            String json = mPrefs.getString("beaconList", null);
            Gson gson = new Gson();
            Beacon[] beaconItems = gson.fromJson(json, Beacon[].class);

            List<Beacon> beacons = Arrays.asList(beaconItems);
            // Copied because Arrays.asList is fixed-size, and the add and remove calls below would
            // otherwise throw UnsupportedOperationException.
            beacons = new ArrayList<Beacon>(beacons);
            return (ArrayList<Beacon>) beacons;
        } else
            return null;
    }

    /**
     * Read-modify-write of the full list with no duplicate check, so adding the same beacon twice
     * stores it twice.
     */
    public void addBeacon(Beacon beacon) {
        List<Beacon> beacons = getBeacons();
        if (beacons == null)
            beacons = new ArrayList<Beacon>();
        beacons.add(beacon);
        saveBeacons(beacons);
    }

    public void removeBeacon(Beacon beacon) {
        List<Beacon> beacons = getBeacons();
        if (beacons != null) {
            // Removes only the first element equal to the argument under Beacon's equals. If
            // nothing matches, the unchanged list is still saved.
            beacons.remove(beacon);
            saveBeacons(beacons);
        }
    }

    public String getUserId() {
        return mPrefs.getString("user_Id", null);
    }

    public void setUserId(String userId) {
        prefsEditor.putString("user_Id", userId);
        prefsEditor.commit();
    }

    public int getColoocCount() {
        // Unset integer keys read as 0 here and in the BLE, location and refresh interval getters
        // below, so 0 cannot be told apart from never set.
        return mPrefs.getInt("colooc_count", 0);
    }

    public void setColoocCount(int count) {
        prefsEditor.putInt("colooc_count", count);
        prefsEditor.commit();
    }

    public String getUserName() {
        return mPrefs.getString("user_name", null);
    }

    public void setUserName(String userName) {
        prefsEditor.putString("user_name", userName);
        prefsEditor.commit();
    }

    public String getPassword() {
        return mPrefs.getString("password", null);
    }

    public void setPassword(String password) {
        prefsEditor.putString("password", password);
        prefsEditor.commit();
    }

    public String getFCMtoken() {
        return mPrefs.getString("fcm_token", null);
    }

    public void setFCMtoken(String fcmToken) {
        prefsEditor.putString("fcm_token", fcmToken);
        prefsEditor.commit();
    }

    /**
     * Uses the same JSON-array scheme as the beacon list, under its own key.
     */
    public void saveUUIDS(List<String> uuids) {

        Gson g = new Gson();
        String json = g.toJson(uuids);
        prefsEditor.putString("uuidList", json);
        prefsEditor.commit();
    }



    public ArrayList<String> getUUIDS() {
        if (mPrefs.contains("uuidList")) {
            String json = mPrefs.getString("uuidList", null);
            Gson gson = new Gson();
            String[] uuids = gson.fromJson(json, String[].class);

            List<String> uuidList = Arrays.asList(uuids);
            uuidList = new ArrayList<String>(uuidList);
            return (ArrayList<String>) uuidList;
        } else
            return null;
    }

    public void addUUID(String uuid) {
        List<String> uuids = getUUIDS();
        if (uuids == null)
            uuids = new ArrayList<String>();
        uuids.add(uuid);
        saveUUIDS(uuids);
    }

    public void removeUUID(String uuid) {
        List<String> uuids = getUUIDS();
        if (uuids != null) {
            // String equality, so only an exact, case-sensitive match is removed, and only its
            // first occurrence.
            uuids.remove(uuid);
            saveUUIDS(uuids);
        }
    }

    public boolean hasPushColooc() {
        return mPrefs.getBoolean("has_push", false);
    }

    public void setPushColooc(boolean hasPush) {
        prefsEditor.putBoolean("has_push", hasPush);
        prefsEditor.commit();
    }

    public String getPushColoocId() {
        // Defaults to the empty string, unlike the user and token getters, which default to null.
        return mPrefs.getString("pushColoocId", "");

    }

    public void setPushColoocID(String coloocId) {
        prefsEditor.putString("pushColoocId", coloocId);
        prefsEditor.commit();
    }

    public int getBLEScanPeriod() {
        return mPrefs.getInt("BLEScanPeriod", 0);
    }

    public void setBLEScanPeriod(int scanPeriod) {
        prefsEditor.putInt("BLEScanPeriod", scanPeriod);
        prefsEditor.commit();
    }

    public int getBLEWaitPeriod() {
        return mPrefs.getInt("BLEWaitPeriod", 0);
    }

    public void setBLEWaitPeriod(int waitingPeriod) {
        prefsEditor.putInt("BLEWaitPeriod", waitingPeriod);
        prefsEditor.commit();
    }

    public String getBLEPriority() {
        return mPrefs.getString("BLEPriority", "");

    }

    public void setBLEPriority(String priority) {
        prefsEditor.putString("BLEPriority", priority);
        prefsEditor.commit();
    }

    public int getSmallestDisplacement() {
        return mPrefs.getInt("SmallestDisplacement", 0);
    }

    public void setSmallestDisplacement(int smallestDisplacement) {
        prefsEditor.putInt("SmallestDisplacement", smallestDisplacement);
        prefsEditor.commit();
    }

    public int getLocationInterval() {
        return mPrefs.getInt("LocationInterval", 0);
    }

    public void setLocationInterval(int interval) {
        prefsEditor.putInt("LocationInterval", interval);
        prefsEditor.commit();
    }

    public int getMapRefreshInterval() {
        return mPrefs.getInt("MapRefresh", 0);
    }

    public void setMapRefreshInterval(int interval) {
        prefsEditor.putInt("MapRefresh", interval);
        prefsEditor.commit();
    }

    public int getBackendRefreshInterval() {
        return mPrefs.getInt("BackendRefresh", 0);
    }

    public void setBackendRefreshInterval(int interval) {
        prefsEditor.putInt("BackendRefresh", interval);
        prefsEditor.commit();
    }

    public int getNumOfDecimalsLocation() {
        return mPrefs.getInt("NumOfDecimals", 0);
    }

    public void setNumOfDecimalsLocation(int decimals) {
        prefsEditor.putInt("NumOfDecimals", decimals);
        prefsEditor.commit();
    }

    public String getSparaLogs() {
        return mPrefs.getString("spara_logs", "");

    }

    public void setSparaLogs(String logs) {
        prefsEditor.putString("spara_logs", logs);
        prefsEditor.commit();
    }

    public String getFiestName() {
        // Reads the same "fname" key that setFirstName writes.
        return mPrefs.getString("fname", null);
    }

    public void setFirstName(String value) {
        prefsEditor.putString("fname", value);
        prefsEditor.commit();
    }

    public String getPhoneNumber() {
        return mPrefs.getString("PhoneNumber", null);
    }

    public void setPhoneNumber(String phoneNumber) {
        prefsEditor.putString("PhoneNumber", phoneNumber);
        prefsEditor.commit();
    }

    public String getSignupPhoneNumber() {
        return mPrefs.getString("SignupPhoneNumber", null);
    }

    public void setSignupPhoneNumber(String signupPhoneNumber) {
        prefsEditor.putString("SignupPhoneNumber", signupPhoneNumber);
        prefsEditor.commit();
    }

    public String getSignupEmail() {
        return mPrefs.getString("SignupEmail", "");
    }

    public void setSignupEmail(String signupEmail) {
        prefsEditor.putString("SignupEmail", signupEmail);
        prefsEditor.commit();
    }

    /**
     * Uses the same JSON-array scheme as beacons and UUIDs. addmacKey and removeMacKey reuse it
     * with whole-list rewrites.
     */
    public void saveMacKeys(List<MacKey> macKeys) {

        Gson g = new Gson();
        String json = g.toJson(macKeys);
        prefsEditor.putString("macKeys", json);
        prefsEditor.commit();
    }

    public ArrayList<MacKey> getmacKeys() {
        if (mPrefs.contains("macKeys")) {
            String json = mPrefs.getString("macKeys", null);
            Gson gson = new Gson();

            MacKey[] macKeyItems = gson.fromJson(json, MacKey[].class);

            List<MacKey> macKeys = Arrays.asList(macKeyItems);
            macKeys = new ArrayList<MacKey>(macKeys);
            // Returns a mutable copy, so changes to it affect storage only after saveMacKeys is
            // called.
            return (ArrayList<MacKey>) macKeys;
        } else
            return null;
    }

    public void addmacKey(MacKey macKey) {
        List<MacKey> macKeys = getmacKeys();
        if (macKeys == null)
            macKeys = new ArrayList<MacKey>();
        macKeys.add(macKey);
        saveMacKeys(macKeys);
    }

    public void removeMacKey(MacKey macKey) {
        List<MacKey> macKeys = getmacKeys();
        if (macKeys != null) {
            macKeys.remove(macKey);
            saveMacKeys(macKeys);
        }
    }

    public String getFactoryKey() {
        // Empty string until setFactoryKey is called.
        return mPrefs.getString("FactoryKey", "");
    }

    public void setFactoryKey(String factoryKey) {
        prefsEditor.putString("FactoryKey", factoryKey);
        prefsEditor.commit();
    }
}
