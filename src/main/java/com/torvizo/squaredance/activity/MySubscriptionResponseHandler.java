/*
 * Stores parsed update counts on MySubscriptionActivity and passes them to its adapter for the
 * rows; a failed request keeps the previous counts.
 */
package com.torvizo.squaredance.activity;

import com.torvizo.squaredance.api.JsonParser;

import com.loopj.android.http.AsyncHttpResponseHandler;
import org.apache.http.Header;
import org.json.JSONObject;

class MySubscriptionResponseHandler extends AsyncHttpResponseHandler {

    final MySubscriptionActivity activity;

    MySubscriptionResponseHandler(MySubscriptionActivity a) {
        activity = a;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
        JSONObject json = JsonParser.parseJsonObject(bytes);
        activity.updateCounts = JsonParser.parseItemMap(json);
        // Each response replaces the update counts the rows show their badges from.
        activity.adapter.setUpdateCounts(activity.updateCounts);
        // Redraws the list so the visible rows pick up the new counts.
        activity.adapter.notifyDataSetChanged();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
    }
}
