/*
 * Pages the locally stored watch history out of VideoRepository ten items at a time into a
 * bottom-loading list, and after each page asks the server for the recommend counts of every vid
 * loaded so far. loadPage runs on create, on each scroll to the bottom, and again from page 0
 * after onRestart. Each run appends to vidBuffer, fills the adapter, sends the request with
 * loadCallback and posts a HistoryRefreshTask 100 ms later. Download status changes arrive over
 * the event bus only between onResume and onPause. The action bar function button clears the
 * history after a confirmation dialog.
 */
package com.torvizo.squaredance.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.torvizo.squaredance.AppConstants;
import com.torvizo.squaredance.R;
import com.torvizo.squaredance.adapter.CollectVideoAdapter2;
import com.torvizo.squaredance.bus.BusProvider;
import com.torvizo.squaredance.dialog.ConfirmDialog;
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

public class HistoryActivity extends BaseActivity implements View.OnClickListener, AppConstants, BottomLoadListView.OnLoadListener {

    /**
     * Rows per page; a page's offset is page * PAGE_SIZE, so page 2 reads rows 20 to 29.
     */
    private static final int PAGE_SIZE = 10;
    CollectVideoAdapter2 adapter;
    HashMap<String, String> recommendCounts;

    private int page = 0;
    BottomLoadListView listView;

    /**
     * True only between onResume and onPause; onClick checks it so the confirmation dialog is not
     * shown while the activity is in the background.
     */
    private boolean resumed;
    private RelativeLayout emptyView;

    private AsyncHttpResponseHandler loadCallback = new HistoryResponseHandler(this);

    /**
     * Holds the comma-terminated vids of every loaded item, for example "a,b," after two items; it
     * grows across pages and is emptied only in onRestart.
     */
    private StringBuffer vidBuffer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();
        setContentView(R.layout.activity_history);

        setTitle(getString(R.string.activity_history));

        setFunctionText(getString(R.string.activity_history_clear_all));
        setFunctionClickListener(this);

        listView = (BottomLoadListView) findViewById(R.id.activity_history_listview);
        emptyView = (RelativeLayout) findViewById(R.id.activity_history_empty);
        listView.setOnLoadListener(this);
        adapter = new CollectVideoAdapter2(this,"history");
        listView.setAdapter(adapter);
        recommendCounts = new HashMap<String, String>();
        vidBuffer = new StringBuffer();
        // The first page loads here. onRestart reloads from page 0 with a cleared adapter.
        loadPage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        MobclickAgent.onResume(this);
        VideoDownloadManager.getInstance().start(this);
        // Registration is paired with the unregister in onPause, so the @Subscribe method receives
        // events only while the activity is resumed.
        BusProvider.getBus().register(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Resets paging, items and vidBuffer together; if vidBuffer kept its old vids, the next
        // request would list them twice.
        page = 0;
        adapter.clear();
        vidBuffer.setLength(0);
        loadPage();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        VideoDownloadManager.getInstance().stop(this);
        BusProvider.getBus().unregister(this);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_bar_function: // clear all here
                if (resumed && adapter != null) {
                    List<Video> items = adapter.getItems();
                    // The dialog opens only when there is something to clear; HistoryClearCallback
                    // receives the dialog's result.
                    if (items != null && items.size() > 0) {
                        ConfirmDialog dialog = ConfirmDialog.newInstance(getString(R.string.dialog_history_title),
                                getString(R.string.dialog_history_msg),getString(R.string.dialog_history_ok), getString(R.string.dialog_history_cancel));
                        dialog.setCallback(new HistoryClearCallback(this));
                        dialog.show(getSupportFragmentManager(), "history");
                    }
                }

                break;
        }
    }

    @Override
    public void onLoadMore() {
        loadPage();
    }

    private void loadPage() {
        List<Video> list = VideoRepository.getHistory(page * PAGE_SIZE, PAGE_SIZE);
        // An empty page leaves page unchanged, so a later onLoadMore asks for the same offset
        // again.
        if (list == null || list.size() == 0) {
            showEmptyState();
            return;
        }
        for(int i=0;i < list.size(); i++){
            vidBuffer.append(list.get(i).vid + ",");
        }
        // A first page with fewer than 5 items gives the list load status 3, the same status
        // showEmptyState sets when a later page comes back empty.
        if (page == 0 && list.size() < 5)
            listView.setLoadStatus(3);
        // Incremented before the items are added; after a full first page of 10, page is 1 and the
        // next call reads from offset 10.
        page++;
        if (adapter != null) {
            if (adapter.getCount() == 0) {
                adapter.setItems(list);
            } else {
                adapter.appendItems(list);
            }
        }
        // Sends the whole vidBuffer, so each request covers every vid loaded so far, not just this
        // page's vids.
        VideoApi.getInstance().getVideoDetail(this, AppConfig.recommendNumUrl, vidBuffer.toString(), loadCallback);

        listView.postDelayed(new HistoryRefreshTask(this), 100);
    }

    /**
     * With no items, shows the empty view and hides both the list and the clear-all button;
     * otherwise it only gives the list load status 3.
     */
    public void showEmptyState() {
        List<Video> items = adapter.getItems();
        if (items == null || items.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            setFunctionVisibility(View.GONE);
        } else {
            listView.setLoadStatus(3);
        }
    }
    @Subscribe
    public void onVideoDownloadStatusChange(Video video) {
        if (video != null) {
            updateVideoStatus(video.vid, video.video_status);
        }
    }

    /**
     * Sets the new status on every item whose vid matches; a null or empty vid matches nothing,
     * and the adapter is notified once either way.
     */
    private void updateVideoStatus(String vid, int status) {
        if (adapter != null) {
            List<Video> items = adapter.getItems();
            if (items != null && items.size() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    if (!StringUtils.isEmptyOrNull(vid)
                            && vid.equals(items.get(i).vid) && items.get(i).video_status != status) {
                        items.get(i).video_status = status;
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Gives each item its recommend count, or "0" when recommendCounts has no entry for its vid.
     * Items VideoRepository reports as downloaded are forced to status 0.
     */
    final void refreshRecommendCounts(){
        if (adapter != null) {
            List<Video> items = adapter.getItems();
            if (items != null && items.size() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    // A vid missing from the map and a vid mapped to null both give "0"; for
                    // example {"v1": "12"} gives v1 "12" and v2 "0".
                    if(recommendCounts!=null&&recommendCounts.get(items.get(i).vid)!=null) {
                        items.get(i).video_recommendCount = recommendCounts.get(items.get(i).vid);
                    }else{
                        items.get(i).video_recommendCount ="0";
                    }
                    // The repository's download record wins over whatever status the item already
                    // had.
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
