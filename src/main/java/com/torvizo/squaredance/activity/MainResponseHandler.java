/*
 * Checks subscription update counts for MainActivity and shows or hides its update icon; a failed
 * request leaves both the flag and the icon as they were.
 */
package com.torvizo.squaredance.activity;

import android.view.View;

import com.loopj.android.http.AsyncHttpResponseHandler;
import org.apache.http.Header;
import org.json.JSONObject;

import com.torvizo.squaredance.api.JsonParser;
import com.torvizo.squaredance.model.PlayCounter;

class MainResponseHandler extends AsyncHttpResponseHandler {
    final MainActivity activity;

    MainResponseHandler(MainActivity a) {
        activity = a;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
        //parse count json
        JSONObject json = JsonParser.parseJsonObject(bytes);
        PlayCounter counter = JsonParser.parseItemMap(json);
        // A null counter or a total of 0 counts as no update, so the icon is hidden rather than
        // left showing.
        activity.hasSubscriptionUpdate = counter != null && counter.total > 0;
        if (activity.hasSubscriptionUpdate) {
            activity.updateIcon.setVisibility(View.VISIBLE);
        } else {
            activity.updateIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable error) {
    }
}
