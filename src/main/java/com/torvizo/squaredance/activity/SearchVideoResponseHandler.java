/*
 * Shows search results for SearchActivity: a non-empty parsed video list goes into the result
 * list's adapter and the list is made visible, while an empty result, a null parse or a failed
 * request hides the list and shows the empty layout.
 */
package com.torvizo.squaredance.activity;

import android.view.View;

import com.torvizo.squaredance.adapter.CollectVideoAdapter2;
import com.torvizo.squaredance.api.JsonParser;
import com.torvizo.squaredance.model.Channel;

import com.loopj.android.http.AsyncHttpResponseHandler;
import org.apache.http.Header;
import org.json.JSONObject;

class SearchVideoResponseHandler extends AsyncHttpResponseHandler {
    final SearchActivity activity;

    SearchVideoResponseHandler(SearchActivity a) {
        activity = a;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
        //parse data, and update list
        JSONObject json = JsonParser.parseJsonObject(bytes);
        Channel result = JsonParser.parseVideoList(json);
        // A null result and a zero-length video list are both treated as no results.
        if (result != null && result.videos.size() > 0) {
            activity.resultList.setVisibility(View.VISIBLE);
            activity.emptyLayout.setVisibility(View.GONE);
            // The cast assumes resultList was given a CollectVideoAdapter2; any other adapter
            // would throw ClassCastException here.
            CollectVideoAdapter2 adapter = (CollectVideoAdapter2) activity.resultList.getAdapter();
            if (adapter.getCount() == 0) {
                adapter.setItems(result.videos);
            } else {
                // A non-empty adapter is cleared first so old results are removed before the new
                // ones are set.
                adapter.clear();
                adapter.setItems(result.videos);
            }
        } else {
            activity.resultList.setVisibility(View.GONE);
            activity.emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable error) {
        //display loading error
        activity.resultList.setVisibility(View.GONE);
        activity.emptyLayout.setVisibility(View.VISIBLE);
    }
}
