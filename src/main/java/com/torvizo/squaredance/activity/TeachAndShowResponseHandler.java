/*
 * Merges an album page into TeachAndShowVideoActivity's adapter and marks the load complete; a
 * null or empty page, or a failed request, instead sets the list's load status to 0.
 */
package com.torvizo.squaredance.activity;

import org.json.JSONObject;

import com.torvizo.http.ResponseCallback;
import com.torvizo.squaredance.api.JsonParser;

class TeachAndShowResponseHandler extends ResponseCallback {
    final TeachAndShowVideoActivity activity;

    TeachAndShowResponseHandler(TeachAndShowVideoActivity a) {
        activity = a;
    }

    @Override
    public void onSuccess(int code, JSONObject json, boolean isFromCache) {
        activity.albumPage = JsonParser.parseAlbumList(json);
        if (activity.albumPage != null && activity.albumPage.groups.size() != 0) {
            if (activity.adapter.getCount() == 0) {
                activity.adapter.setItems(activity.albumPage.groups);
            } else if (activity.adapter.getItems().size() >= activity.albumPage.paging.start + activity.albumPage.paging.pageRange) {
                activity.adapter.replaceRange(activity.albumPage.paging.start, activity.albumPage.paging.end, activity.albumPage.groups);
            } else {
                activity.adapter.appendItems(activity.albumPage.groups);
            }
            activity.listView.onLoadComplete();
        } else {
            activity.listView.setLoadStatus(0);
        }
    }

    @Override
    public void onFailure(int code, String response) {
        activity.listView.setLoadStatus(0);
    }
}
