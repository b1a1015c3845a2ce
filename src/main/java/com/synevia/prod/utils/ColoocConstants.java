/*
 * Shared codes used across the app: intent and preference keys, login and tracker types, redirect
 * codes, map shape letters, alarm categories and type codes, severity and permission values, and
 * notification, caller and receiver codes. It also holds the names of the location, Bluetooth scan
 * and backend update settings. ApiManager reads APP_TYPE for its x-app-type header.
 */
package com.synevia.prod.utils;

public class ColoocConstants {

    /**
     * These four keys share the "com.spara." prefix; renaming one stops code from finding values
     * written under the old key.
     */
    public static final String EMAIL="com.spara.email";
    public static final String FIRST_NAME="com.spara.firstname";
    public static final String LAST_NAME="com.spara.lastname";
    public static final String REDIRECT_ACTIVITY="com.spara.activity.redirect";
    //Типы учетных записей. Если использовали класическую авторизацию, то пользователь типа DEFAULT
    public static final String NORMAL_LOGIN = "default";
    /**
     * Account type values stored next to NORMAL_LOGIN's "default"; all three are lowercase
     * strings.
     */
    public static final String FACEBOOK = "facebook";
    public static final String GOOGLE = "google";
    //Типы данных устройств
    public static final String TRACKER_TYPE_CPOD = "gl500";
    public static final String TRACKER_TYPE_SPARA = "spara";
    /**
     * Unlike the prefixed keys above, this key's value is its own name.
     */
    public static final String FACTORY_KEY="FACTORY_KEY";

    //Типы перенаправления после авторизации
    public static final int REDIRECT_DEFAULT = 0;
    /**
     * The redirect codes are distinct ints from 0 to 3; a new code needs a value not yet used.
     */
    public static final int REDIRECT_GOOGLE = 1;
    public static final int REDIRECT_FACEBOOK = 2;
    public static final int REDIRECT_UPDATE_GEOFENCE = 3;

    public static final String SHAPE_TYPE_POLYGON = "P";
    public static final String SHAPE_TYPE_CIRCLE = "S";

    public static final String ALARM_CATEGORY_TEMP="TEMP";
    public static final String ALARM_CATEGORY_MOVE="MOV";
    public static final String ALARM_CATEGORY_GEO="GEO";
    /**
     * Alarm type codes are strings of digits, so compare them with equals, not as numbers; the
     * geofence group has two codes, GEO1 and GEO2.
     */
    public static final String ALARM_TYPE_TEMP="5";
    public static final String ALARM_TYPE_MOVE="6";
    public static final String ALARM_TYPE_GEO1="2";
    public static final String ALARM_TYPE_GEO2="9";

    /**
     * Five severity states, all lowercase words.
     */
    public static final String SEVERITY_OK="ok";
    public static final String SEVERITY_DISABLED="disabled";
    public static final String SEVERITY_UPDATE="update";
    public static final String SEVERITY_PENDING="pending";
    public static final String SEVERITY_ALARM="alarm";

    /**
     * Single-letter permission codes, compared as strings.
     */
    public static final String  PERMISSION_READ_WRITE="W";
    public static final String  PERMISSION_READ_ONLY="R";
//APP CONFIGURATION
    public static final String  SALT="YOUR_SALT_HERE";
    /**
     * Sent as the x-app-type header by each ApiManager request that builds its own header map.
     */
    public static final String  APP_TYPE="cpod";

    //Типы сообщений уведомлений
    public static final String  NOTIFICATION_TYPE_MESSAGE="M";
    public static final String  NOTIFICATION_TYPE_SILENT="Q";

    //Тип выставления температуры
    public static final int  TEMP_CALLER_MAP=1;
    public static final int  TEMP_CALLER_SHARE=2;
    //Параметры адаптера пользователей
    public static final String  USER_TYPE_OWNER="OWNER";
    /**
     * The user type strings are uppercase, unlike the lowercase severity and login values.
     */
    public static final String  USER_TYPE_SHARED="SHARED";
    //Типы рецриверовоб снаружи приложения
    public static final int RECEIVER_TYPE_SMS = 1;
    public static final int RECEIVER_TYPE_DYNAMIC= 2;



    //Параметры мониторинга местоположения
    //LOCATION_REQUEST_SET_PRIORITY_ANDROID – может быть следущих вариантов:
    //PRIORITY_BALANCED_POWER_ACCURACY
    //PRIORITY_HIGH_ACCURACY
    //PRIORITY_LOW_POWER
    //PRIORITY_NO_POWER
    public static final String LOCATION_REQUEST_SET_PRIORITY_ANDROID="LOCATION_REQUEST_SET_PRIORITY_ANDROID";
    /**
     * Each of these settings constants holds its own identifier as its value, e.g.
     * PRIORITY_LOW_POWER is "PRIORITY_LOW_POWER".
     */
    public static final String PRIORITY_BALANCED_POWER_ACCURACY="PRIORITY_BALANCED_POWER_ACCURACY";
    public static final String PRIORITY_HIGH_ACCURACY="PRIORITY_HIGH_ACCURACY";
    public static final String PRIORITY_LOW_POWER="PRIORITY_LOW_POWER";
    public static final String PRIORITY_NO_POWER="PRIORITY_NO_POWER";
    //Интервал обновления местоположения
    public static final String LOCATION_REQUEST_SET_INTERVAL_ANDROID="LOCATION_REQUEST_SET_INTERVAL_ANDROID";
    /**
     * The scan, wait, displacement, backend update and map refresh setting names follow the same
     * rule: the value equals the name.
     */
    public static final String BLUETOOTH_SCAN_INTERVAL_ANDROID="BLUETOOTH_SCAN_INTERVAL_ANDROID";
    public static final String BLUETOOTH_SCAN_WAIT_INTERVAL_ANDROID="BLUETOOTH_SCAN_WAIT_INTERVAL_ANDROID";
    public static final String LOCATION_REQUEST_SET_SMALLEST_DISPLACEMENT_ANDROID="LOCATION_REQUEST_SET_SMALLEST_DISPLACEMENT_ANDROID";
    public static final String SEND_BACKEND_UPDATE_DISTANCE_THRESHOLD_ANDROID="SEND_BACKEND_UPDATE_DISTANCE_THRESHOLD_ANDROID";
    public static final String MAP_REFRESH_INTERVAL_ANDROID="MAP_REFRESH_INTERVAL_ANDROID";
    public static final String SEND_BACKEND_UPDATE_INTERVAL_ANDROID="SEND_BACKEND_UPDATE_INTERVAL_ANDROID";
    //Параметры которые указывают от куда приведено обновление
    public static final int UPDATE_CALLER_ACTI =1;
    /**
     * Update caller codes reuse 1 and 2, the same numbers as the temperature caller and receiver
     * types, so codes are distinct only within their own group.
     */
    public static final int UPDATE_CALLER_SHARE =2;
}
