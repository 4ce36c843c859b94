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
    owner.profile = JsonParser.parseItemMap(json);
    // The update flag is true only when a profile parsed and reports a positive total; a
    // null profile clears it.
    owner.hasSubscriptionUpdate = owner.profile != null && owner.profile.total > 0;
    // Redraws the menu so it shows the new profile and update flag.
    owner.menuAdapter.notifyDataSetChanged();
  }

  @Override
  public void onFailure(int statusCode, Header[] headers, byte[] content, Throwable error) {
  }
}
