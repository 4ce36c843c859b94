// Stand-in for the Umeng analytics SDK's AnalyticsConfig (not served by any registry): logs, changes nothing.
package com.umeng.analytics;

import android.util.Log;

public class AnalyticsConfig {
    /**
     * Only logs; the Umeng SDK records this channel for its statistics.
     */
    public static void setChannel(String channel) {
        Log.d("AnalyticsConfig", "setChannel " + channel);
    }
}
