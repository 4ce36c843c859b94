/*
 * Parses the body into the activity's recommendResult, then copies its videos into both the list
 * adapter and relatedVideos.
 */
package com.torvizo.squaredance.player;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.torvizo.squaredance.api.JsonParser;

import org.apache.http.Header;

/**
 * Reply of the related-videos request: fills the related list and the grid shown after playback.
 */
class VideoListResponseHandler extends AsyncHttpResponseHandler {
    final PlayerActivity activity;

    VideoListResponseHandler(PlayerActivity a) {
        activity = a;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
        activity.recommendResult = JsonParser.parseVideoList(JsonParser.parseJsonObject(bytes));
        if (activity.recommendResult != null) {
            activity.recommendListAdapter.setItems(activity.recommendResult.videos);
            // Clearing before addAll replaces the entries rather than appending them, so a
            // repeated reply adds no duplicates; a null result leaves both untouched.
            activity.relatedVideos.clear();
            activity.relatedVideos.addAll(activity.recommendResult.videos);
        }
    }

    /**
     * A failed request leaves the lists empty.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable error) {
    }
}
