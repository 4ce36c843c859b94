package com.torvizo.squaredance.activity;

import com.torvizo.squaredance.api.JsonParser;

import org.apache.http.Header;
import org.json.JSONObject;

class MySubscriptionResponseHandler extends com.b.a.a.h {

    final MySubscriptionActivity activity;

    MySubscriptionResponseHandler(MySubscriptionActivity a) {
        activity = a;
    }

    @Override
    public void a(int statusCode, Header[] headers, byte[] bytes) {
        JSONObject json = JsonParser.parseJsonObject(bytes);
        activity.subscriptionPresenter = JsonParser.parseItemMap(json);
        // Each response replaces the whole adapter content with the parsed result.
        activity.adapter.setItems(activity.subscriptionPresenter);
        activity.adapter.notifyDataSetChanged();
    }

    /**
     * A failed request leaves the list unchanged.
     */
    @Override
    public void a(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
    }
}
