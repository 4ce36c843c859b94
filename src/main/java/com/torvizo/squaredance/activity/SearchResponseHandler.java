/*
 * Parses the hot-keyword response into SearchActivity.hotWords and then asks the activity to show
 * them; a failed request is ignored and leaves the previous words in place.
 */
package com.torvizo.squaredance.activity;

import com.torvizo.squaredance.api.JsonParser;

import com.loopj.android.http.AsyncHttpResponseHandler;
import org.apache.http.Header;
import org.json.JSONObject;

class SearchResponseHandler extends AsyncHttpResponseHandler {
    final SearchActivity activity;

    SearchResponseHandler(SearchActivity a) {
        activity = a;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
        JSONObject json = JsonParser.parseJsonObject(bytes);
        activity.hotWords = JsonParser.parseKeywords(json);
        activity.showHotWords();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable error) {
    }
}
