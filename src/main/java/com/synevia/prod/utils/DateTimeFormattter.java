/*
 * Converts timestamp strings between the server's forms and the device's display form. Server
 * values are read or written as GMT, and display strings use the device's default time zone. Each
 * method builds its own SimpleDateFormat, so no formatter is shared between calls or threads. When
 * input does not parse, the error is logged and a fallback is returned instead of an exception:
 * the original string for display conversions, or zero for the time difference.
 */
package com.synevia.prod.utils;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeFormattter {

    /**
     * Date and time joined by a literal T, with no zone or fraction. Three of the methods below
     * use it.
     */
    private static final String format="yyyy-MM-dd'T'HH:mm:ss";

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" as GMT and returns local "yyyy-MM-dd HH:mm", so "2020-01-02
     * 10:00:00" in a GMT+2 zone gives "2020-01-02 12:00". If the input does not parse, it is
     * returned as given.
     */
    public static String dateToRequiredFormat(String dateString) {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd"+" "+"HH:mm:ss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date d = null;
        try {
            d = simpleDateFormat.parse(dateString);
        } catch (Exception e) {
            Log.e("Date format error", e.toString());
        }

        SimpleDateFormat requiredFormat = new SimpleDateFormat("yyyy-MM-dd"+" "+"HH:mm");
        requiredFormat.setTimeZone(TimeZone.getDefault());
        return d == null ? dateString : requiredFormat.format(d);
    }

    /**
     * Formats in GMT, so a local 12:00 in a GMT+2 zone comes out as "2020-01-02T10:00:00".
     */
    public static String convertDateToDesireFormat(Date date){


        SimpleDateFormat desiredSimpleDateFormat = new SimpleDateFormat(format);
        desiredSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return desiredSimpleDateFormat.format(date);
    }


    /**
     * Returns milliseconds, date2 minus date1, and negative when date2 is earlier. For example,
     * "2020-01-02T10:00:00" to "2020-01-02T10:05:00" gives 300000. Both strings are parsed in the
     * same default zone.
     */
    public static long calculateTimeDifferercs(String date1String,String date2String)
    {
        long minutes = 0;

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);

        try {
            Date date1 = simpleDateFormat.parse(date1String);
            Date date2 = simpleDateFormat.parse(date2String);

            long difference =  date2.getTime() - date1.getTime();

            Log.i(" minutes ", minutes + "");

          return difference;

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Zero is returned if either string fails to parse, which cannot be told apart from two
        // equal times.
        return minutes;
    }

    /**
     * Keeps only the GMT time of day and drops the date.
     */
    public static String convertDateToTime(Date date){

        SimpleDateFormat desiredSimpleDateFormat = new SimpleDateFormat("HH:mm:ss");
        desiredSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return desiredSimpleDateFormat.format(date);
    }

    /**
     * Works like dateToRequiredFormat but reads the T-separated form, so "2020-01-02T10:00:00" in
     * a GMT+2 zone gives "2020-01-02 12:00".
     */
    public static String dateToRequiredFormat2(String dateString) {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date d = null;
        try {
            d = simpleDateFormat.parse(dateString);
        } catch (Exception e) {
            Log.e("Date format error", e.toString());
        }

        SimpleDateFormat requiredFormat = new SimpleDateFormat("yyyy-MM-dd"+" "+"HH:mm");
        requiredFormat.setTimeZone(TimeZone.getDefault());
        return d == null ? dateString : requiredFormat.format(d);
    }
}
