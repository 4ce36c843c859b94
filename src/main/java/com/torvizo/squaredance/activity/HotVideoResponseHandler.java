/*
 * Merges a parsed album page into HotVideoActivity's adapter and then marks the list load
 * complete; a failed request only sets the list's load status to 0.
 */
package com.torvizo.squaredance.activity;

import com.torvizo.http.ResponseCallback;
import com.torvizo.squaredance.api.JsonParser;

import org.json.JSONObject;

class HotVideoResponseHandler extends ResponseCallback {
    final HotVideoActivity activity;

    HotVideoResponseHandler(HotVideoActivity a) {
        activity = a;
    }

    @Override
    public void onSuccess(int code, JSONObject json, boolean isFromCache) {
        activity.albumPage = JsonParser.parseAlbumList(json);
        if (activity.adapter.getCount() == 0) {
            activity.adapter.setItems(activity.albumPage.groups);
        } else {
            // A page whose span already fits in the loaded items replaces it: 20 items with start
            // 0 and pageRange 20 gives 20 >= 20, so the groups replace 0 to end; with start 20
            // they are appended.
            if (activity.adapter.getItems().size() >= activity.albumPage.paging.start + activity.albumPage.paging.pageRange) {
                activity.adapter.replaceRange(activity.albumPage.paging.start, activity.albumPage.paging.end, activity.albumPage.groups);
            } else {
                activity.adapter.appendItems(activity.albumPage.groups);
            }
        }
        activity.listView.onLoadComplete();
    }

    @Override
    public void onFailure(int code, String response) {
        activity.listView.setLoadStatus(0);
    }
}
