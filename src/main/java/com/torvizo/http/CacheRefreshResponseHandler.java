/*
 * Handles the network half of a cache-then-refresh request. It turns the server's JSON status
 * field into either a cache write plus a fresh callback, or a failure; url, callback and cache
 * stay fixed for the request.
 */
package com.torvizo.http;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.torvizo.squaredance.api.JsonParser;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Network reply of a cached JSON request (WKHttpClient's CacheLoadTask). Status 0 is new data: it
 * is cached under the URL and delivered. Status 1 means the copy already delivered from the cache
 * is current, so nothing more happens. Any other status, a body that is not JSON, or a network
 * failure goes to onFailure.
 */
public class CacheRefreshResponseHandler extends AsyncHttpResponseHandler {
    private final String url;
    private final ResponseCallback callback;
    private final DiskCache cache;

    public CacheRefreshResponseHandler(String url, ResponseCallback callback, DiskCache cache) {
        this.url = url;
        this.callback = callback;
        this.cache = cache;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // A null parse result means the body is not a JSON object; it is reported with
        // STATUS_UNKNOWN and no message.
        JSONObject json = JsonParser.parseJsonObject(responseBody);
        if (json == null) {
            callback.onFailure(WKHttpClient.STATUS_UNKNOWN, null);
            return;
        }
        // A reply with no status field is read as STATUS_UNKNOWN.
        int status = json.optInt(WKHttpClient.KEY_STATUS, WKHttpClient.STATUS_UNKNOWN);
        if (status == WKHttpClient.STATUS_OK) {
            // The cache is written before the callback, so anything the callback starts already
            // finds the new copy; fromCache false marks the data as fresh.
            cache.write(url, responseBody);
            callback.onSuccess(WKHttpClient.STATUS_OK, json, false);
        } else if (status != WKHttpClient.STATUS_CACHED) {
            callback.onFailure(status, json.optString(WKHttpClient.KEY_ERROR));
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // Transport failures report STATUS_ERROR and the throwable's message, or null without one;
        // the HTTP status code and body are dropped.
        callback.onFailure(WKHttpClient.STATUS_ERROR, error == null ? null : error.getMessage());
    }
}
