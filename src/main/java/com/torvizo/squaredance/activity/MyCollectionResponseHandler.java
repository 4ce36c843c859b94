/*
 * Handles the recommend-count response for MyCollectionActivity: a success parses the body into a
 * map stored on the activity and then refreshes the rows from it.
 */
package com.torvizo.squaredance.activity;

import android.widget.Toast;

import com.torvizo.squaredance.R;
import com.torvizo.squaredance.api.JsonParser;

import com.loopj.android.http.AsyncHttpResponseHandler;
import org.apache.http.Header;
import org.json.JSONObject;

class MyCollectionResponseHandler extends AsyncHttpResponseHandler {
    final MyCollectionActivity activity;

    MyCollectionResponseHandler(MyCollectionActivity a) {
        activity = a;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
        JSONObject json = JsonParser.parseJsonObject(bytes);
        activity.recommendCounts = JsonParser.parseSearchMap(json);
        activity.refreshRecommendCounts();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // A failure still refreshes the rows, using whatever counts the activity already holds,
        // before the long connection-error toast.
        activity.refreshRecommendCounts();
        Toast.makeText(activity, activity.getString(R.string.cannotconnect), Toast.LENGTH_LONG).show();
    }
}
