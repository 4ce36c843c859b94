package com.torvizo.squaredance.home;

import android.widget.Toast;

import com.torvizo.squaredance.R;
import com.torvizo.squaredance.api.JsonParser;

import com.loopj.android.http.AsyncHttpResponseHandler;
import org.apache.http.Header;
import org.json.JSONObject;

class HotWordHandler extends AsyncHttpResponseHandler {

  final SearchFragment fragment;
  HotWordHandler(SearchFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onSuccess(int statusCode, Header[] headers, byte[] response) {
    JSONObject json = JsonParser.parseJsonObject(response);
    // Replaces the whole count map, then reapplies counts and downloaded states to the rows.
    fragment.recommendCounts = JsonParser.parseSearchMap(json);
    fragment.refreshVideoState();
  }

  @Override
  public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
                Throwable throwable) {
    // 如果获取推荐数失败，把视频下载状态作统一处理
    fragment.refreshVideoState();
    // Uses the fragment's activity and strings, so the toast shows only while the fragment is
    // still attached.
    if (fragment.isAdded()) {
      Toast.makeText(fragment.getActivity(), fragment.getString(R.string.cannotconnect), Toast.LENGTH_LONG)
          .show();
    }
  }
}
