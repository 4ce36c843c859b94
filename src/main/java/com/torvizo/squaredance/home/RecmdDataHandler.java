package com.torvizo.squaredance.home;

import com.torvizo.squaredance.api.JsonParser;

import com.loopj.android.http.AsyncHttpResponseHandler;
import org.apache.http.Header;
import org.json.JSONObject;

class RecmdDataHandler extends AsyncHttpResponseHandler {

  final MyFragment owner;

  RecmdDataHandler(MyFragment owner) {
    super();
    this.owner = owner;
  }

  @Override
  public void onSuccess(int statusCode, Header[] headers, byte[] content) {
    JSONObject json = JsonParser.parseJsonObject(content);
    owner.updateCounts = JsonParser.parseItemMap(json);
    // The update flag is true only when the counts parsed and report a positive total; no
    // counts clear it.
    owner.hasSubscriptionUpdate = owner.updateCounts != null && owner.updateCounts.total > 0;
    // Redraws the menu so it shows the new update flag.
    owner.menuAdapter.notifyDataSetChanged();
  }

  @Override
  public void onFailure(int statusCode, Header[] headers, byte[] content, Throwable error) {
  }
}
