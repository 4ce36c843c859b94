// Stand-in for the Umeng share SDK's WeChat handler (not served by any registry): logs, no WeChat, no network.
package com.umeng.socialize.weixin.controller;

import android.content.Context;
import android.util.Log;

public class UMWXHandler {
    private final String appId;
    private boolean toCircle;

    public UMWXHandler(Context context, String appId, String appSecret) {
        this.appId = appId;
    }

    public void setToCircle(boolean circle) {
        toCircle = circle;
    }

    public void addToSocialSDK() {
        Log.d("UMWXHandler", "addToSocialSDK appId=" + appId + " circle=" + toCircle);
    }
}
