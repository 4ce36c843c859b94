/*
 * Shows a paged video list loaded from the api_url intent extra, with a subscription header for
 * list type 4. onCreate builds the adapter and requests the first page through
 * VideoListPageHandler, which merges each page and then asks for recommend counts that
 * VideoListResponseHandler copies onto the items through applyRecommendCounts. Scrolling to the
 * bottom requests the next page, onRestart reloads the first URL, and while resumed the activity
 * listens on the event bus for download status changes.
 */
package com.torvizo.squaredance.activity;

import android.os.Bundle;
import android.view.View;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.torvizo.http.ResponseCallback;
import com.torvizo.squaredance.AppConstants;
import com.torvizo.squaredance.R;
import com.torvizo.squaredance.adapter.CollectVideoAdapter2;
import com.torvizo.squaredance.api.VideoApi;
import com.torvizo.squaredance.bus.BusProvider;
import com.torvizo.squaredance.db.Video;
import com.torvizo.squaredance.downloadvideo.DownloadVideoService;
import com.torvizo.squaredance.downloadvideo.VideoDownloadManager;
import com.torvizo.squaredance.model.Channel;
import com.torvizo.squaredance.util.AppUtils;
import com.torvizo.squaredance.util.StringUtils;
import com.torvizo.squaredance.util.VideoRepository;
import com.torvizo.squaredance.view.BottomLoadListView;
import com.torvizo.squaredance.view.SubItem;

import java.util.HashMap;
import java.util.List;

/**
 * 列表页面
 * 传入必须参数：
 * String api_url 数据地址
 * 可选参数：
 * String title 标题
 * int index 作为listType，默认为5
 */
public class VideoListActivity extends BaseActivity implements AppConstants, BottomLoadListView.OnLoadListener {

    //用于查询items上的推荐数
    StringBuffer videoIds;
    /**
     * Recommend counts keyed by video id, replaced whole by each counts response.
     */
    HashMap<String, String> recommendCounts;
    BottomLoadListView listView;
    /**
     * Latest parsed page; each page response replaces it, and onLoadMore reads its
     * paging.nextPage.
     */
    Channel listResult;
    CollectVideoAdapter2 adapter;
    private String apiUrl;
    //列表类型
    int listType;

    //订阅详情
    SubItem subItem;
    //传给adapter的更新标记
    int updateCount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first, because BaseActivity sets up the title view that setTitle
        // below writes to.
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();
        setContentView(R.layout.activity_video_list);

        //get Api path
        apiUrl = this.getIntent().getStringExtra("api_url");
        String title = this.getIntent().getStringExtra("title");
        // A missing index extra falls back to 5, which getSource maps to teach_and_show.
        listType = this.getIntent().getIntExtra("index", 5);

        setTitle(StringUtils.isEmptyOrNull(title) ? getString(R.string.activity_video) : title);

        listResult = new Channel();
        subItem = (SubItem) findViewById(R.id.activity_video_sub);
        // Only type 4 shows the subscription header; VideoListPageHandler fills it when the first
        // page arrives.
        if (listType == 4) {
            subItem.setVisibility(View.VISIBLE);
        } else {
            subItem.setVisibility(View.GONE);
        }

        videoIds = new StringBuffer();
        recommendCounts = new HashMap<String, String>();

        String source = getSource(listType);

        // Highlight count read from the update extra and passed to the adapter after each page.
        updateCount = AppUtils.getIntExtraOrZero(getIntent(), "update");

        listView = (BottomLoadListView) findViewById(R.id.activity_video_list);
        adapter = new CollectVideoAdapter2(this, source);
        listView.setAdapter(adapter);
        listView.setOnLoadListener(this);

        // listHandler is already set here, because field initializers run when the instance is
        // constructed, before onCreate.
        VideoApi.getInstance().get(this, apiUrl, listHandler);
    }

    /**
     * 根据列表类型确定传给adapter的列表名
     */
    private String getSource(int type) {
        // Types 4, 5 and 6 get their own source names; any other type, such as 1, keeps
        // video_list.
        String source = "video_list";
        switch (type) {
            case 4:
                source = "hot_shot_and_team";
                break;
            case 5:
                source = "teach_and_show";
                break;
            case 6:
                source = "subscription";
                break;
            default:
                break;
        }

        return source;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Download manager start and bus registration are paired with onPause, so status events
        // arrive only while the activity is resumed.
        VideoDownloadManager.getInstance().start(this);
        BusProvider.getBus().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        VideoDownloadManager.getInstance().stop(this);
        BusProvider.getBus().unregister(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to the activity reloads the first URL; with items already loaded, the page
        // handler replaces or appends rather than starting over.
        VideoApi.getInstance().get(this, apiUrl, listHandler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private ResponseCallback listHandler = new VideoListPageHandler(this);

    @Override
    public void onLoadMore() {
        // An empty next page or the literal "nothing" means no more pages, so instead of a request
        // the load status is set by list type.
        if (listResult != null && !StringUtils.isEmptyOrNull(listResult.paging.nextPage) && !listResult.paging.nextPage.equals("nothing")) {
            VideoApi.getInstance().get(this, listResult.paging.nextPage, listHandler);
        } else {
            if (listType == 4) {
                listView.setLoadStatus(2);
            } else {
                listView.setLoadStatus(3);
            }
        }
    }

    /**
     * Otto calls this for each posted Video while the activity is registered on the bus.
     */
    @Subscribe
    public void onVideoDownloadStatusChange(Video video) {
        if (video != null) {
            updateVideoStatus(video.vid, video.video_status);
        }
    }

    /**
     * Scans every item and updates each one whose vid matches; a null or empty vid matches
     * nothing, and the list is redrawn only when a status actually changes.
     */
    private void updateVideoStatus(String vid, int status) {
        if (adapter != null) {
            List<Video> items = adapter.getItems();
            if (items != null && items.size() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    if (!StringUtils.isEmptyOrNull(vid) && vid.equals(items.get(i).vid)) {
                        if (items.get(i).video_status != status) {
                            items.get(i).video_status = status;
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Receives the recommend-count response requested after each page load.
     */
    AsyncHttpResponseHandler countsHandler = new VideoListResponseHandler(this);

    /**
     * Copies the counts onto the current items; ids missing from the map get a null count. Items
     * downloaded are forced back to status 0.
     */
    final void applyRecommendCounts() {
        if (adapter != null) {
            List<Video> items = adapter.getItems();
            if (items != null && items.size() > 0 && recommendCounts != null) {
                for (int i = 0; i < items.size(); i++) {
                    // Ids absent from the map get null, clearing any earlier count on that item.
                    items.get(i).video_recommendCount = recommendCounts.get(items.get(i).vid);
                    // Items the repository reports as downloaded are set to STATUS_DOWNLOADED so
                    // the row agrees with local storage.
                    if (VideoRepository.isDownloaded(items.get(i).vid) && items.get(i).video_status != DownloadVideoService.STATUS_DOWNLOADED) {
                        items.get(i).video_status = DownloadVideoService.STATUS_DOWNLOADED;
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                // This final redraw shows the copied counts even when no status changed.
                adapter.notifyDataSetChanged();
            }
        }
    }
}
