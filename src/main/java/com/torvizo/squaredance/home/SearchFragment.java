/*
 * Shows the hot-search video list in a list view that loads more rows at the bottom. The list is
 * requested when the view is created and again on every resume; SearchVideoCallback merges each
 * page into the adapter, collects its video ids and then asks for recommend counts, which
 * HotWordHandler stores in recommendCounts before calling refreshVideoState. While resumed, the
 * fragment runs the download manager and listens on the bus for download status changes, which
 * update matching rows; onPause stops both. Scrolling to the bottom fetches the next page URL from
 * the last result.
 */
package com.torvizo.squaredance.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.BaseFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;
import com.torvizo.http.ResponseCallback;
import com.torvizo.squaredance.AppConstants;
import com.torvizo.squaredance.R;
import com.torvizo.squaredance.activity.SearchActivity;
import com.torvizo.squaredance.adapter.CollectVideoAdapter2;
import com.torvizo.squaredance.api.AppConfig;
import com.torvizo.squaredance.api.VideoApi;
import com.torvizo.squaredance.bus.BusProvider;
import com.torvizo.squaredance.db.Video;
import com.torvizo.squaredance.downloadvideo.DownloadVideoService;
import com.torvizo.squaredance.downloadvideo.VideoDownloadManager;
import com.torvizo.squaredance.model.Channel;
import com.torvizo.squaredance.util.DisplayUtils;
import com.torvizo.squaredance.util.StringUtils;
import com.torvizo.squaredance.util.VideoRepository;
import com.torvizo.squaredance.view.BottomLoadListView;

import java.util.HashMap;
import java.util.List;

public class SearchFragment extends BaseFragment implements AppConstants, BottomLoadListView.OnLoadListener {

  /**
   * The list, adapter, result and id buffer are package-private so the two callbacks can update
   * them.
   */
  BottomLoadListView listView;     // container of recommend video
  CollectVideoAdapter2 adapter;
  Channel searchResult;
  /**
   * Reset only when the view is created; SearchVideoCallback appends each loaded id plus a comma,
   * e.g. "a1,b2,", and sends the whole string for counts.
   */
  StringBuffer videoIds;

  /**
   * Null until the first count response arrives; HotWordHandler replaces the whole map each time.
   */
  HashMap<String, String> recommendCounts; // video id -> recommend count
  private String hotSearchUrl;

  private View headerView;

  public static SearchFragment newInstance() {
    return new SearchFragment();
  }

  public SearchFragment() {
    // Required empty public constructor
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_search, container, false);

    listView = (BottomLoadListView) view.findViewById(R.id.fragment_search_listview);
    listView.setOnLoadListener(this);
    listView.addHeaderView(createHeaderView());
    adapter = new CollectVideoAdapter2(getActivity(), "hot_search");

    listView.setAdapter(adapter);
    // request hot search video
    hotSearchUrl = AppConfig.hotSearchUrl;
    // Created before the first request so a rebuilt view starts with no collected ids.
    videoIds = new StringBuffer();

    // onResume sends the same request again, including just after creation; the callback then
    // picks replace or append from the page's paging range.
    VideoApi.getInstance().get(getActivity(), hotSearchUrl, videoListCallback);


    return view;
  }

  @Override
  public int getTitle() {
    return R.string.tab_find;
  }

  @Override
  public int getLeftBtnTxt() {
    return -1;
  }

  @Override
  public int getRightBtnTxt() {
    return R.string.btn_search;
  }

  private View createHeaderView() {
    TextView headerTxt = new TextView(getActivity());
    // Padding is given in dp and converted to pixels for this screen.
    int top = DisplayUtils.dipToPx(getActivity(), 6.0F);
    int bottom = DisplayUtils.dipToPx(getActivity(), 2.0F);
    int leftright = DisplayUtils.dipToPx(getActivity(), 8.0F);
    headerTxt.setPadding(leftright, top, leftright, bottom);
    headerTxt.setText(getString(R.string.video_recmd));
    headerTxt.setTextColor(getResources().getColor(R.color.hot_word_text));
    headerTxt.setTextSize(16);

    return headerTxt;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Registration here pairs with the unregister in onPause, so bus events arrive only while the
    // fragment is resumed.
    VideoDownloadManager.getInstance().start(getActivity());
    BusProvider.getBus().register(this);
    VideoApi.getInstance().get(getActivity(), hotSearchUrl, videoListCallback);
  }

  @Override
  public void onPause() {
    super.onPause();
    VideoDownloadManager.getInstance().stop(getActivity());
    BusProvider.getBus().unregister(this);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }


  @Override
  public void onLoadMore() {
    // There is no next page when nothing has loaded yet, nextPage is empty, or the server sends the
    // literal "nothing". Status 3 is then set on the list.
    if (searchResult == null || StringUtils.isEmptyOrNull(searchResult.paging.nextPage)
        || searchResult.paging.nextPage.equals("nothing")) {
      // The next page goes through the same callback, which appends it because the adapter holds
      // fewer items than that page's end.
      listView.setLoadStatus(3);
    } else {
      VideoApi.getInstance().get(getActivity(), searchResult.paging.nextPage, videoListCallback);
    }
  }

  // search result
  private ResponseCallback videoListCallback = new SearchVideoCallback(this);

  /**
   * Receives download status events from the bus; a null event is ignored.
   */
  @Subscribe
  public void onVideoDownloadStatusChange(Video video) {
    if (video == null) {
      return;
    }
    updateVideoStatus(video.vid, video.video_status);
  }

  /**
   * Scans every row; each row with that vid takes the new status, and the list is redrawn only
   * when a status actually changes. An empty or null vid matches no row.
   */
  private void updateVideoStatus(String vid, int downloadStatus) {
    if (adapter == null) {
      return;
    }
    List<Video> videoList = adapter.getItems();
    if (videoList == null || videoList.size() <= 0) {
      return;
    }
    for (int i = 0; i < videoList.size(); i++) {
      if (!StringUtils.isEmptyOrNull(vid) && vid.equals(videoList.get(i).vid)) {
        if (videoList.get(i).video_status != downloadStatus) {
          videoList.get(i).video_status = downloadStatus;
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
      }
    }
  }
  // recommend count callback
  AsyncHttpResponseHandler recommendCountHandler = new HotWordHandler(this);


  /**
   * Does nothing until counts have arrived at least once. Then each row takes its count, which is
   * null when the map lacks its id, and rows already downloaded are reset to status 0.
   */
  final void refreshVideoState() {
    if (adapter == null) {
      return;
    }
    List<Video> videoList = adapter.getItems();
    if (videoList == null || videoList.size() <= 0) {
      return;
    }
    if (recommendCounts != null) {
      for (int i = 0; i < videoList.size(); i++) {
        videoList.get(i).video_recommendCount = recommendCounts.get(videoList.get(i).vid);
        if (VideoRepository.isDownloaded(videoList.get(i).vid)) {
          // A row already marked downloaded causes no redraw here; the redraw after the loop runs
          // anyway so new counts appear.
          if (videoList.get(i).video_status != DownloadVideoService.STATUS_DOWNLOADED) {
            videoList.get(i).video_status = DownloadVideoService.STATUS_DOWNLOADED;
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          }
        }
      }
      adapter.notifyDataSetChanged();
    }
  }

  @Override
  public void onClick(View v) {
    if (getActivity() == null) {
      return;
    }
    switch (v.getId()) {
      // Opens the search screen from the action bar's right button.
      case R.id.action_bar_right_btn:
        MobclickAgent.onEvent(getActivity(), "search_btn");
        startActivity(new Intent(getActivity(), SearchActivity.class));
        break;
    }
  }
}
