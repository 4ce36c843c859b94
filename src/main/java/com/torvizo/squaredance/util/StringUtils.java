package com.torvizo.squaredance.util;

import android.text.TextUtils;

/**
 * String Utils.
 */
public class StringUtils {

    public static final String NULL_STRING = "null";

    /**
     * Whether a string is null, empty or the text "null"
     */
    public static boolean isEmptyOrNull(String str) {
        // The text "null" counts as empty; the check is case-sensitive, so "NULL" does not.
        return TextUtils.isEmpty(str) || str.equals(NULL_STRING);
    }

    public static boolean isEmptyOrNull(CharSequence str) {
        return TextUtils.isEmpty(str) || str.equals(NULL_STRING);
    }

    public static String trimOrNull(String str) {
        // null and "" come back unchanged; whitespace-only text becomes "".
        return (!TextUtils.isEmpty(str)) ? str.trim() : str;
    }

    /**
     * Parses a string to int
     *
     * @param value Original string
     * @return the parsed int, or defaultValue if it cannot be parsed
     */
    public static int parseIntOr(String value, int defaultValue) {
        // Every exception is caught, so null, non-numeric text and overflow such as "2147483648"
        // all give defaultValue.
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static double parseDoubleOr(String value, double defaultValue) {
        try {
            // A null value throws inside parseDouble and is caught, giving defaultValue.
            return Double.parseDouble(value);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static long parseLongOr(String value, long defaultValue) {
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
