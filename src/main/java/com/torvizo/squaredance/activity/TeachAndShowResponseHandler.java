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
        activity.dataPresenter = JsonParser.parseAlbumList(json);
        // A null or empty page sets load status 0 and leaves the list untouched.
        if (activity.dataPresenter != null && activity.dataPresenter.groups.size() != 0) {
            if (activity.adapter.getCount() == 0) {
                activity.adapter.setItems(activity.dataPresenter.groups);
            } else if (activity.adapter.getItems().size() >= activity.dataPresenter.paging.start + activity.dataPresenter.paging.pageRange) {
                // Replace when the list already covers offset plus page size, e.g. offset 10, size
                // 10 with 25 items; otherwise append.
                activity.adapter.replaceRange(activity.dataPresenter.paging.start, activity.dataPresenter.paging.end, activity.dataPresenter.groups);
            } else {
                activity.adapter.appendItems(activity.dataPresenter.groups);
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
