/*
 * Takes the recommend-count response for VideoListActivity, stores the parsed map and copies it
 * onto the list items; a failed request leaves items and counts unchanged.
 */
package com.torvizo.squaredance.activity;

import com.loopj.android.http.AsyncHttpResponseHandler;
import org.apache.http.Header;
import org.json.JSONObject;

import com.torvizo.squaredance.api.JsonParser;

class VideoListResponseHandler extends AsyncHttpResponseHandler {
    final VideoListActivity activity;

    VideoListResponseHandler(VideoListActivity a) {
        activity = a;
    }

    @Override
    public void onSuccess(int code, Header[] headers, byte[] bytes) {
        JSONObject json = JsonParser.parseJsonObject(bytes);
        // The new map replaces any earlier one, so ids missing from this response lose their
        // counts on apply.
        activity.recommendCounts = JsonParser.parseSearchMap(json);
        activity.applyRecommendCounts();
    }

    @Override
    public void onFailure(int code, Header[] headers, byte[] bytes, Throwable error) {

    }

}
