/*
 * Static text helpers with no shared state. They style the first match of a substring in a
 * TextView, check phone numbers with Android's phone pattern or libphonenumber, map the SIM
 * country to the first field of a CountryCodes resource entry, and turn three dot-separated hex
 * fields into an integer through hex2decimal.
 */
package com.synevia.prod.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Patterns;
import android.widget.TextView;

import com.synevia.prod.R;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

public class StringHelper {

    /**
     * used to underline the first occurrence of a part of the text
     *
     * @param view
     * @param text
     * @param textToBeUnderlined
     */
    public static void setUnderline(TextView view, String text, String textToBeUnderlined) {
        try {
            view.setText(text, TextView.BufferType.SPANNABLE);
            Spannable spannable = (Spannable) view.getText();
            // If the substring is absent, indexOf gives -1 and setSpan throws. The catch below
            // swallows it, so the text is shown without an underline.
            int startIndex = text.indexOf(textToBeUnderlined);
            spannable.setSpan(new UnderlineSpan(), startIndex, startIndex + textToBeUnderlined.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
        }
    }

    /**
     * used to make the first occurrence of a part of the text bold
     *
     * @param view
     * @param text
     * @param textToBeBold
     */
    public static void setBold(TextView view, String text, String textToBeBold) {
        try {
            view.setText(text, TextView.BufferType.SPANNABLE);
            Spannable spannable = (Spannable) view.getText();
            // The same -1 case as setUnderline applies: a missing substring leaves the text set
            // but not bold.
            int startIndex = text.indexOf(textToBeBold);
            spannable.setSpan(new StyleSpan(Typeface.BOLD), startIndex, startIndex + textToBeBold.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
        }
    }

    /**
     * method is used for checking valid phone number format.
     *
     * @param mobile
     * @return boolean true for valid false for invalid
     */
    public static boolean isValidMobile(String mobile) {
        return Patterns.PHONE.matcher(mobile).matches();
    }

    public static boolean isValidPhoneNumber(String phoneNumber) {

        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            // The "SE" region is used to read numbers written without a leading + and country
            // code. Numbers with an explicit + keep their own country.
            PhoneNumber pno = phoneUtil.parse(phoneNumber, "SE");

            return phoneUtil.isValidNumber(pno);
        } catch (NumberParseException e) {
            // A parse failure is only printed, and the method then returns false below.
            System.err.println("NumberParseException was thrown: " + e.toString());
        }
        return false;
    }

    public static String getCountryZipCode(Context context) {
        String CountryID = "";

        String CountryZipCode = "";

        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // Upper-cased so it can be compared exactly with the second field of each resource entry.
        // If no entry matches, the empty string set above is returned.
        CountryID = manager.getSimCountryIso().toUpperCase();

        String[] countryCodes = context.getResources().getStringArray(R.array.CountryCodes);

        for (int i = 0; i < countryCodes.length; i++) {
            // Each entry is split on commas: field 0 is returned, and field 1 is compared after
            // trimming.
            String[] fields = countryCodes[i].split(",");
            if (fields[1].trim().equals(CountryID.trim())) {
                CountryZipCode = fields[0];
                break;
            }
        }
        return CountryZipCode;
    }

    public static int getTrackerIdFromMac(String deviceAddress) {
        // Needs at least six dot-separated fields. For "AA.BB.CC.01.02.03", fields 3 to 5 join
        // into "010203", which parses to 66051.
        String[] data = deviceAddress.split("\\.");
        int trackerId = hex2decimal(data[3] + data[4] + data[5]);
        return trackerId;
    }

    //hexadecimal to decimal converter
    public static int hex2decimal(String s) {
        // Trims the string, then parses it as base 16. Input that is not hex throws
        // NumberFormatException.
        return Integer.parseInt(s.trim(), 16);
    }

}
