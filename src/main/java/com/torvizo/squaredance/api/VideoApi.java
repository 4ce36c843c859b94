/*
 * Acts as the single shared entry point that builds request URLs and hands them to WKHttpClient.
 * Most requests append the channel and version parameters from buildCommonParams to a prefix taken
 * from AppConfig or from the caller, so each prefix must already end with "?" or "&". Video
 * lookups skip those parameters and use the client's cached get. postAlbumList sends the locally
 * stored subscriptions as a JSON form field.
 */
package com.torvizo.squaredance.api;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.torvizo.http.ResponseCallback;
import com.torvizo.http.WKHttpClient;
import com.torvizo.prefs.ChannelHelper;
import com.torvizo.squaredance.AppConstants;
import com.torvizo.squaredance.util.StringUtils;
import com.torvizo.squaredance.util.UmengConfig;
import com.torvizo.squaredance.util.VideoRepository;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoApi implements AppConstants {

    private static VideoApi instance;

    private VideoApi() {

    }

    /**
     * The instance is created lazily. The second null check inside the lock stops two threads that
     * both saw null from each creating an instance.
     */
    public static VideoApi getInstance() {
        if (instance == null) {
            synchronized (VideoApi.class) {
                if (instance == null) {
                    instance = new VideoApi();
                }
            }
        }
        return instance;
    }

    /**
     * Appends the common parameters and passes the JSON callback with the flag true. For example,
     * configUrl, which ends in "?", becomes configUrl followed by c=<channel>&v=<version>.
     */
    public void get(Context context, String url, ResponseCallback callback) {
        url += buildCommonParams(context);
        WKHttpClient.getInstance().getWithCallback(url, null, callback, true);
    }

    public void getSimple(Context context, String url, AsyncHttpResponseHandler handler) {
        url += buildCommonParams(context);
        WKHttpClient.getInstance().get(url, null, handler);
    }

    /**
     * vid is appended directly, so prefix must end with "?" or "&". These three lookups build
     * identical URLs and differ only in the handler the caller passes.
     */
    public void getVideo(Context context, String prefix, String videoId, AsyncHttpResponseHandler handler) {
        String url = prefix + "vid=" + videoId;
        WKHttpClient.getInstance().getWithCache(url, null, handler, true);
    }

    public void getVideoDetail(Context context, String prefix, String videoId, AsyncHttpResponseHandler handler) {
        String url = prefix + "vid=" + videoId;
        WKHttpClient.getInstance().getWithCache(url, null, handler, true);
    }

    public void getVideoExtra(Context context, String prefix, String videoId, AsyncHttpResponseHandler handler) {
        String url = prefix + "vid=" + videoId;
        WKHttpClient.getInstance().getWithCache(url, null, handler, true);
    }

    /**
     * Returns a URL without requesting it. The output matches buildPlayUrl for the same arguments,
     * for example prefix + "p=gcw_mphone&vid=42&c=…&v=…".
     */
    public String buildVideoUrl(Context context, String vid, String videoUrlPrefix) {
        return videoUrlPrefix + "p=gcw_mphone&vid=" + vid + "&" + buildCommonParams(context);
    }

    public String buildPlayUrl(Context context, String vid, String videoUrlPrefix) {
        return videoUrlPrefix + "p=gcw_mphone&vid=" + vid + "&" + buildCommonParams(context);
    }

    public String buildCommonParams(Context context) {
        return "c=" + ChannelHelper.getChannel(context) + "&v=" + UmengConfig.getVersionCode(context);
    }

    /**
     * Sends every locally stored subscription as a JSON array of {id, total} objects in the form
     * field album. With no subscriptions, the field holds the empty array [].
     */
    public void postAlbumList(Context context, String prefix, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();

        HashMap<String, String> map = VideoRepository.getSubscriptionMap();
        JSONArray array = new JSONArray();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String key = entry.getKey();
                String total = entry.getValue();

                try {
                    JSONObject obj = new JSONObject();
                    obj.put("id", key);
                    // total is stored as text but sent as a number, with 0 passed as the fallback
                    // for text that does not parse.
                    obj.put("total", StringUtils.parseIntOr(total, 0));
                    array.put(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        params.put("album", array.toString());
        // The common parameters go on the URL, not into the form body.
        WKHttpClient.getInstance().post(prefix + buildCommonParams(context), params, handler);
    }

    /**
     * Does nothing, silently, for an empty keyword, a null context or a null handler. The keyword
     * is URL-encoded as UTF-8, so "a b" becomes "a+b", and the trailing "&" lets getSimple append
     * the common parameters.
     */
    public void searchKeyword(String keyword, Context context, AsyncHttpResponseHandler handler) {
        if (StringUtils.isEmptyOrNull(keyword) || context == null || handler == null) {
            return;
        }
        String url;
        try {
            url = AppConfig.searchUrl + "k=" + URLEncoder.encode(keyword, "utf-8") + "&";
            getSimple(context, url, handler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

        }
    }

    /**
     * Uses the same request shape as searchKeyword, but against remindSearchUrl.
     */
    public void searchRemind(String keyword, Context context, AsyncHttpResponseHandler handler) {
        if (StringUtils.isEmptyOrNull(keyword) || context == null || handler == null) {
            return;
        }
        String url;
        try {
            url = AppConfig.remindSearchUrl + "k=" + URLEncoder.encode(keyword, "utf-8") + "&";
            getSimple(context, url, handler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
