/*
 * Fills SearchActivity's keyword suggestion adapter with item names parsed from a tag response;
 * failed requests are ignored.
 */
package com.torvizo.squaredance.activity;

import java.util.ArrayList;

import com.loopj.android.http.AsyncHttpResponseHandler;
import org.apache.http.Header;
import org.json.JSONObject;

import com.torvizo.squaredance.api.JsonParser;

class SearchTagResponseHandler extends AsyncHttpResponseHandler {
    final SearchActivity activity;

    SearchTagResponseHandler(SearchActivity a) {
        activity = a;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
        JSONObject json = JsonParser.parseJsonObject(bytes);
        ArrayList<String> names = JsonParser.parseItemNames(json);
        // Unless both the keyword list and its adapter exist, the parsed names are dropped.
        if (activity.keywordList != null && activity.keywordAdapter != null) {
            // Both branches end in setItems; a non-empty adapter is cleared first so its old
            // entries are removed before the new names are set.
            if (activity.keywordAdapter.getCount() == 0) {
                activity.keywordAdapter.setItems(names);
            } else {
                activity.keywordAdapter.clear();
                activity.keywordAdapter.setItems(names);
            }
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable error) {
    }
}
