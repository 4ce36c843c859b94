/*
 * Holds the server endpoint addresses as static fields that the rest of the API reads. loadConfig
 * fetches the configuration document, and ConfigCallback fills these fields from it, so they stay
 * null until that request succeeds.
 */
package com.torvizo.squaredance.api;

import android.content.Context;

public class AppConfig {

    public static final String devConfigUrl = "http://dev.appserver.example/jspt/phone/config?";

    public static final String configUrl = "https://api.appserver.example/jspt/phone/config?";

    /**
     * These fields are written only by ConfigCallback.onSuccess and are shared by every caller in
     * the process.
     */
    public static String indexUrl;

    public static String hotSearchUrl;

    public static String kwordSearchUrl;

    public static String remindSearchUrl;

    public static String searchUrl;

    public static String playUrl;

    public static String downUrl;

    public static String subscribeUrl;

    public static String shareUrl;

    public static String recommendListUrl;

    public static String recommendNumUrl;

    public static String recommendVideoUrl;

    public void loadConfig(Context context) {
        // This call is asynchronous and returns before the fields are set. VideoApi.get appends
        // the channel and version parameters to the config address.
        VideoApi.getInstance().get(context, getConfigUrl(), new ConfigCallback(this));

    }

    /**
     * The address set in the system property "squaredance.configUrl" (a local catalogue server),
     * else configUrl.
     */
    public static String getConfigUrl() {
        return System.getProperty("squaredance.configUrl", configUrl);
    }
}
