package com.torvizo.squaredance.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.torvizo.prefs.ChannelHelper;

/**
 * Umeng config params.
 */
public class UmengConfig {

    public static String getConfigString(Context context, String key, String defVal) {
        // A null or empty online value gives defVal.
        String val = MobclickAgent.getConfigParams(context, key);
        if (!TextUtils.isEmpty(val))
            return val;
        return defVal;
    }

    public static int getConfigInt(Context context, String key, int defVal) {
        String val = MobclickAgent.getConfigParams(context, key);
        int v = defVal;
        if (!TextUtils.isEmpty(val)) {
            try {
                // Non-numeric text leaves defVal in place.
                v = Integer.valueOf(val);
            } catch (NumberFormatException ignore) {
            }
        }
        return v;
    }

    /**
     * Whether the channel is listed in the online UPDATE_CHANNEL parameter,
     * which holds one channel name per line.
     */
    public static boolean isUpdateChannel(String channel, Context context) {
        boolean rst = false;
        String update_channel = MobclickAgent.getConfigParams(context, "UPDATE_CHANNEL");
        if (!TextUtils.isEmpty(update_channel)) {
            // The split uses the platform line separator. Only the channel argument is lowercased
            // and trimmed, so listed entries must already be lowercase with no surrounding spaces.
            // The loop does not stop early, but the result is the same.
            String[] chans = update_channel.split(System.getProperty("line.separator"));
            for (String c : chans) {
                if (channel.toLowerCase().trim().equals(c)) {
                    rst = true;
                }
            }
        }
        return rst;
    }

    /**
     * Get the version name from the package info, or null if it cannot be read
     */
    public static String getVersionName(Context context) {
        String rst = null;
        try {
            // Any failure, including an unknown package, gives null.
            rst = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES).versionName;
        } catch (Exception e) {
            //Ignore the exception.
        }
        return rst;
    }

    /**
     * Get the version code from the package info, or 0 if it cannot be read
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            // Any failure gives 0.
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES).versionCode;
        } catch (Exception e) {
            //Ignore the exception.
        }
        return versionCode;
    }

    /**
     * Get the package name, or null without a context
     */
    public static String getPackageName(Context context) {
        if (context == null) return null;
        return context.getPackageName();
    }

    /**
     * Whether the given channel is the app's current channel
     */
    public static boolean isCurrentChannel(Context context, String channel) {
        // An empty or null channel never matches, even when the current channel is empty too.
        if (!TextUtils.isEmpty(channel) && channel.equals(ChannelHelper.getChannel(context))) {
            return true;
        }
        return false;
    }

}
