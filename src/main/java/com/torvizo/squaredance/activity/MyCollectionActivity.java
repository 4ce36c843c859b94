/*
 * Pages the user's collected videos out of VideoRepository ten at a time into a bottom-loading
 * list. After each page it asks the server for the recommend counts of all vids loaded so far and
 * posts a MyCollectionRefreshTask 100 ms later. onRestart starts over from page 0 with a cleared
 * adapter and vid list. Download status events from the bus are handled only while the activity is
 * resumed, and the adapter's collect-cancel callback re-checks whether the list has become empty.
 */
package com.torvizo.squaredance.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.torvizo.squaredance.R;
import com.torvizo.squaredance.adapter.CollectVideoAdapter;
import com.torvizo.squaredance.bus.BusProvider;
import com.torvizo.squaredance.db.Video;
import com.torvizo.squaredance.downloadvideo.DownloadVideoService;
import com.torvizo.squaredance.downloadvideo.VideoDownloadManager;
import com.torvizo.squaredance.api.AppConfig;
import com.torvizo.squaredance.api.VideoApi;
import com.torvizo.squaredance.util.StringUtils;
import com.torvizo.squaredance.util.VideoRepository;
import com.torvizo.squaredance.view.BottomLoadListView;

import java.util.HashMap;
import java.util.List;

public class MyCollectionActivity extends BaseActivity implements CollectVideoAdapter.OnCollectCancelListener, BottomLoadListView.OnLoadListener {

    /**
     * The offset is page * PAGE_SIZE, so page 1 reads rows 10 to 19.
     */
    private static final int PAGE_SIZE = 10;
    private CollectVideoAdapter adapter;
    HashMap<String, String> recommendCounts;

    private int page = 0;
    BottomLoadListView listView;
    private RelativeLayout emptyView;
    private AsyncHttpResponseHandler loadCallback = new MyCollectionResponseHandler(this);

    /**
     * Holds the comma-terminated vids of every loaded item; it is sent whole with each request and
     * cleared only in onRestart.
     */
    private StringBuffer vidBuffer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();
        setTitle(getString(R.string.my_collection));

        setContentView(R.layout.activity_my_collection);
        listView = (BottomLoadListView) findViewById(R.id.activity_my_collection_listview);
        emptyView = (RelativeLayout) findViewById(R.id.activity_my_collection_empty);
        listView.setOnLoadListener(this);
        adapter = new CollectVideoAdapter(this,"my_collection");
        // The adapter reports cancelled collections through onCollectCancel.
        adapter.setCollectListener(this);
        listView.setAdapter(adapter);
        recommendCounts = new HashMap<String, String>();
        vidBuffer  = new StringBuffer();
        loadPage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        VideoDownloadManager.getInstance().start(this);
        // Paired with the unregister in onPause, so bus events reach this activity only while it
        // is resumed.
        BusProvider.getBus().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        VideoDownloadManager.getInstance().stop(this);
        BusProvider.getBus().unregister(this);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        page = 0;
        adapter.clear();
        // Clearing vidBuffer along with the adapter keeps old vids out of the next request.
        vidBuffer.setLength(0);
        loadPage();
    }

    private void loadPage() {
        List<Video> list = VideoRepository.getCollection(page * PAGE_SIZE, PAGE_SIZE);
        // An empty page does not advance page, so the next onLoadMore asks for the same offset.
        if (list == null || list.size() == 0) {
            updateEmptyState();
            return;
        }
        for(int i=0;i<list.size();i++){
            vidBuffer.append(list.get(i).vid + ",");
        }
        // A first page with fewer than 5 items gets load status 3, the status updateEmptyState
        // also sets when a later page is empty.
        if (page == 0 && list.size() < 5)
            listView.setLoadStatus(3);
        page++;
        if (adapter != null) {
            if (adapter.getCount() == 0) {
                adapter.setItems(list);
            } else {
                adapter.appendItems(list);
            }
            // The request carries every vid loaded so far, not only this page's vids, and is
            // skipped when there is no adapter.
            VideoApi.getInstance().getVideoDetail(this, AppConfig.recommendNumUrl, vidBuffer.toString(), loadCallback);
        }

        listView.postDelayed(new MyCollectionRefreshTask(this), 100);
    }

    @Override
    public void onLoadMore() {
        loadPage();
    }

    /**
     * Switches to the empty view only when the adapter has no items; otherwise it gives the list
     * load status 3.
     */
    private void updateEmptyState() {
        List<Video> items = adapter.getItems();
        if (items == null || items.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            listView.setLoadStatus(3);
        }
    }

    @Override
    public void onCollectCancel(Video video) {
        updateEmptyState();
    }

    @Subscribe
    public void onVideoDownloadStatusChange(Video video) {
        if (video != null) {
            updateVideoStatus(video.vid, video.video_status);
        }
    }

    /**
     * Notifies the adapter once for each item whose status actually changes and not at all when
     * nothing changes; a null or empty vid matches nothing.
     */
    private void updateVideoStatus(String vid, int status) {
        if (adapter != null) {
            List<Video> items = adapter.getItems();
            if (items != null && items.size() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    if (!StringUtils.isEmptyOrNull(vid)
                            && vid.equals(items.get(i).vid) && items.get(i).video_status != status) {
                        items.get(i).video_status = status;
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }
    /**
     * Gives each item its recommend count, or "0" when the vid has no entry. Downloaded videos are
     * forced to status 0.
     */
    final void refreshRecommendCounts(){
        if (adapter != null) {
            List<Video> items = adapter.getItems();
            if (items != null && items.size() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    // A missing key and a null value both give "0".
                    if(recommendCounts!=null&&recommendCounts.get(items.get(i).vid)!=null) {
                        items.get(i).video_recommendCount = recommendCounts.get(items.get(i).vid);
                    }else{
                        items.get(i).video_recommendCount ="0";
                    }
                    // The repository's download record takes priority over the item's current
                    // status.
                    if (VideoRepository.isDownloaded(items.get(i).vid)){
                        if(items.get(i).video_status != DownloadVideoService.STATUS_DOWNLOADED){
                            items.get(i).video_status = DownloadVideoService.STATUS_DOWNLOADED;
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                adapter.notifyDataSetChanged();

            }
        }

    }
}
