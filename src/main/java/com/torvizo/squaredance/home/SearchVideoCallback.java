/*
 * Handles each page of the hot-search video list. On success it parses the page into the
 * fragment's searchResult, appends its video ids, merges the page into the adapter, asks for
 * recommend counts for all ids collected so far and ends the list's loading state. An empty page,
 * an unparsed response or a failure sets load status 0 instead.
 */
package com.torvizo.squaredance.home;

import com.torvizo.http.ResponseCallback;
import com.torvizo.squaredance.api.AppConfig;
import com.torvizo.squaredance.api.JsonParser;
import com.torvizo.squaredance.api.VideoApi;

import org.json.JSONObject;

/**
 * 广场视频列表回调
 */
class SearchVideoCallback extends ResponseCallback {

  final SearchFragment fragment;
  SearchVideoCallback(SearchFragment fragment) {
    this.fragment = fragment;
  }
  @Override
  public void onSuccess(int status, JSONObject json, boolean fromCache) {
    fragment.searchResult = JsonParser.parseVideoList(json);
    for (int i = 0; fragment.searchResult != null && i < fragment.searchResult.videos.size(); i++) {// 加入视频id，用于热度查询
      fragment.videoIds.append(fragment.searchResult.videos.get(i).vid + ",");
    }

    if (fragment.searchResult != null && fragment.searchResult.videos.size() != 0) {
      // A page with fewer than 5 videos is taken as the last, with the same status 3 that
      // onLoadMore sets when there is no next page.
      if (fragment.searchResult.videos.size() < 5) {
        fragment.listView.setLoadStatus(3);
      }

      // E.g. start 0, pageRange 20 with 20 rows held: 20 >= 20 replaces rows start to end; start
      // 20 with 20 rows held: 20 < 40 appends.
      if (fragment.adapter.getCount() == 0) {
            /* List is empty */
        fragment.adapter.setItems(fragment.searchResult.videos);
      } else if (fragment.adapter.getItems().size() >= fragment.searchResult.paging.start + fragment.searchResult.paging.pageRange) {
            /* Page refreshed */
        fragment.adapter.replaceRange(fragment.searchResult.paging.start, fragment.searchResult.paging.end,
            fragment.searchResult.videos);
      } else {
            /* Load more */
        fragment.adapter.appendItems(fragment.searchResult.videos);
      }

      // Sends every id collected since the view was created, not just this page's, so all loaded
      // rows get counts.
      VideoApi.getInstance().getVideoDetail(fragment.getActivity(), AppConfig.recommendNumUrl,
          fragment.videoIds.toString(), fragment.recommendCountHandler);

      fragment.listView.onLoadComplete();
    } else {
      fragment.listView.setLoadStatus(0);
    }
  }

  @Override
  public void onFailure(int statusCode, String response) {
    fragment.listView.setLoadStatus(0);
  }
}
