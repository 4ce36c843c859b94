/*
 * Resolves the channel once and memoizes it in Prefs. After a non-empty value is stored, later
 * calls read only the preferences and skip the package manager.
 */
package com.torvizo.prefs;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * The app's distribution channel: the one kept in Prefs, else the manifest's UMENG_CHANNEL
 * meta-data, which is then kept in Prefs.
 */
public class ChannelHelper {

    public static final String CHANNEL_META_DATA = "UMENG_CHANNEL";

    public static String getChannel(Context context) {
        String channel = Prefs.getString(context, Prefs.CHANNEL_KEY);
        if (TextUtils.isEmpty(channel)) {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle metaData = info.metaData;
                // A missing meta-data bundle leaves channel null, so the result may be null or
                // empty.
                channel = metaData == null ? null : metaData.getString(CHANNEL_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                // No package info: no channel.
            }
            // Only a non-empty value is stored, so a manifest without the entry is looked up again
            // on every call.
            if (!TextUtils.isEmpty(channel)) {
                Prefs.putString(context, Prefs.CHANNEL_KEY, channel);
            }
        }
        return channel;
    }
}
