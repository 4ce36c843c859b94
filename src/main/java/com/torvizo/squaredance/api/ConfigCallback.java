/*
 * Receives the parsed configuration response and copies each endpoint address from ConfigData into
 * AppConfig's static fields, which makes them visible to every later caller. On failure nothing is
 * written, so the fields keep their previous values, or null if no request has succeeded yet.
 */
package com.torvizo.squaredance.api;

import android.util.Log;

import com.torvizo.http.ResponseCallback;
import com.torvizo.squaredance.model.ConfigData;

import org.json.JSONObject;

class ConfigCallback extends ResponseCallback {

    final AppConfig appConfig;

    ConfigCallback(AppConfig ac) {
        appConfig = ac;
    }

    @Override
    public void onSuccess(int statusCode, JSONObject response, boolean fromCache) {
        // A key that is missing inside a present section comes back from optString as an empty
        // string. A section that is missing entirely leaves that field at ConfigData's default.
        // Either value is copied across unchanged.
        ConfigData config = JsonParser.parseConfig(response);
        AppConfig.indexUrl = config.indexUrl;

        AppConfig.hotSearchUrl = config.hotSearchUrl;
        AppConfig.kwordSearchUrl = config.kwordSearchUrl;
        AppConfig.remindSearchUrl = config.remindSearchUrl;
        AppConfig.searchUrl = config.searchUrl;

        AppConfig.playUrl = config.playUrl;
        AppConfig.downUrl = config.downUrl;
        AppConfig.subscribeUrl = config.subscribeUrl;
        AppConfig.shareUrl = config.shareUrl;

        AppConfig.recommendListUrl = config.recommendListUrl;
        AppConfig.recommendVideoUrl = config.recommendVideoUrl;
        AppConfig.recommendNumUrl = config.recommendNumUrl;
    }

    @Override
    public void onFailure(int statusCode, String errorMessage) {
        Log.v("TAG", "WTF");
    }
}
