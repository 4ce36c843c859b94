/*
 * Static accessors for the app-private SharedPreferences file named PREFERENCES_NAME, fetched anew
 * on each call. getString returns null for a missing key. putString uses apply, so the new value
 * can be read at once while the disk write happens in the background.
 */
package com.torvizo.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {

    public static final String PREFERENCES_NAME = "preference";
    public static final String CHANNEL_KEY = "umengchannel";

    public static boolean getBoolean(Context context, String key, boolean defValue) {

        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public static String getString(Context context, String key) {

        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {

        SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.apply();
    }

}
