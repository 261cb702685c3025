/*
 * Null-safe string checks, number grouping and date conversions. Every pattern is parsed with an
 * English or US locale, so month and day names stay English on any device.
 */
package com.calledor.ksmcb.util;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class FormatUtil {
    public static boolean isNullorEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** Grouped whole number, e.g. "1,234". */
    public static String toPriceFormat(double value) {
        // Rounds half up to a whole number: 1234.5 gives "1,235".
        return String.format(Locale.US, "%,.0f", value);
    }

    /** The date re-formatted; the input unchanged when it does not match fromPattern. */
    public static String FormatDateConvertString(String date, String fromPattern, String toPattern) {
        try {
            // Any parse failure, including a null date, returns the input unchanged.
            return new SimpleDateFormat(toPattern, Locale.ENGLISH).format(new SimpleDateFormat(fromPattern, Locale.ENGLISH).parse(date));
        } catch (Exception e) {
            return date;
        }
    }

    /** Never null: now when the text does not match. */
    public static Calendar FormatStringGetCalendar(String date, String pattern) {
        // Created before parsing, so a failed parse leaves the current time in it and the caller
        // cannot tell the two apart.
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(new SimpleDateFormat(pattern, Locale.ENGLISH).parse(date));
        } catch (Exception e) {
            // The bad text is logged and the current time returned.
            LogUtil.e("FormatStringGetCalendar: " + date);
        }
        return c;
    }

    public static String FormatCalendarGetString(Calendar c, String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(c.getTime());
    }

    /** "Mon", "Tue", … */
    public static String FormatCalendarGetDayOfWeek(Calendar c) {
        // Day names come out in English whatever the device language.
        return FormatCalendarGetString(c, "EEE");
    }

    public static String getCurrentDate() {
        return FormatCalendarGetString(Calendar.getInstance(), "yyyy-MM-dd");
    }

    /** "yyyy-MM-dd HH:mm:ss" → "HH:mm" when today, else "yyyy-MM-dd". */
    public static String convertTodayDisplyDate(String createdAt) {
        if (createdAt == null || createdAt.length() < 16) return createdAt;
        // Today is the device's date; "HH:mm" is taken from characters 11 to 16, and strings
        // shorter than 16 come back unchanged.
        return createdAt.startsWith(getCurrentDate()) ? createdAt.substring(11, 16) : createdAt.substring(0, 10);
    }

    public static int getByteLength(String s, String charsetName) {
        // Throws for an unknown charset name.
        return s.getBytes(Charset.forName(charsetName)).length;
    }
}
