/*
 * Lists videos whose downloads have not finished and keeps them in step with status changes the
 * download service posts on the bus. The first page loads once in onCreateView, and onLoadMore
 * fetches later pages. Bus events are received only between onResume and onPause. Incoming rows
 * are matched to listed ones by vid: updateVideoStatus and addOrUpdateVideo change matching rows
 * or append unmatched ones, removeVideo deletes finished ones, and each ends by rechecking the
 * load status and empty state.
 */
package com.torvizo.squaredance.home;

import android.os.Bundle;
import android.support.v4.app.BaseFragment2;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.squareup.otto.Subscribe;
import com.torvizo.squaredance.R;
import com.torvizo.squaredance.adapter.DownloadingVideoAdapter;
import com.torvizo.squaredance.bus.BusProvider;
import com.torvizo.squaredance.dialog.ConfirmDialog;
import com.torvizo.squaredance.db.Video;
import com.torvizo.squaredance.downloadvideo.DownloadVideoService;
import com.torvizo.squaredance.util.StringUtils;
import com.torvizo.squaredance.util.VideoRepository;
import com.torvizo.squaredance.view.BottomLoadListView;

import java.util.List;

/**
 * Pages rows from VideoRepository.getFailedDownloads and applies bus status changes: 0 removes,
 * 1 adds or updates, 3 updates the status.
 */
public class DownloadingFragment extends BaseFragment2 implements DownloadingVideoAdapter.OnDeleteListener, BottomLoadListView.OnLoadListener {
    private static final int PAGE_SIZE = 10;
    /**
     * Pages fetched so far; each query starts at pageIndex * PAGE_SIZE, for example offset 10 for
     * the second page.
     */
    private int pageIndex = 0;
    private RelativeLayout emptyView;
    /**
     * Package-visible so the confirm callback and load task in this package can use them.
     */
    DownloadingVideoAdapter adapter;
    BottomLoadListView listView;

    public static DownloadingFragment newInstance() {
        return new DownloadingFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_downloading_videolist, container, false);
        emptyView = (RelativeLayout) v.findViewById(R.id.activity_my_download_empty);
        listView = (BottomLoadListView) v.findViewById(R.id.fragment_downloading_videolist_view);
        listView.setOnLoadListener(this);
        adapter = new DownloadingVideoAdapter(getActivity());
        listView.setAdapter(adapter);
        adapter.setOnDeleteListener(this);
        // Loading runs once per view creation, not on every resume, from page 0 for the new adapter.
        pageIndex = 0;
        loadVideos();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // register here and unregister in onPause pair up over the resumed period.
        BusProvider.getBus().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getBus().unregister(this);
    }

    public DownloadingVideoAdapter getAdapter() {
        return adapter;
    }

    private void loadVideos() {
        List<Video> videos = VideoRepository.getFailedDownloads(pageIndex * PAGE_SIZE, PAGE_SIZE);
        if (videos != null && videos.size() != 0) {
            // A first page of under 5 rows sets load status 3 at once.
            if (pageIndex == 0 && videos.size() < 5) {
                listView.setLoadStatus(3);
            }
            pageIndex++;
            if (adapter != null) {
                // Later pages are merged through updateVideoStatus, which copies the status onto a
                // row with the same vid and appends the rest; the progress is not copied.
                if (adapter.getCount() == 0) {
                    adapter.setItems(videos);
                } else {
                    for (int i = 0; i < videos.size(); i++) {
                        updateVideoStatus(videos.get(i));
                    }
                }
            }
            // onLoadComplete is posted 100 ms later; an empty page instead calls updateEmptyState
            // and leaves pageIndex as is.
            listView.postDelayed(new DownloadingLoadTask(this), 100);
        } else {
            updateEmptyState();
        }
    }

    @Override
    public void onLoadMore() {
        loadVideos();
    }

    @Subscribe
    public void onVideoDownloadStatusChange(Video m) {
        if (m == null) {
            return;
        }
        // Statuses other than these three are ignored.
        switch (m.video_status) {
            case DownloadVideoService.STATUS_DOWNLOADED:
                removeVideo(m);
                break;
            case DownloadVideoService.STATUS_DOWNLOADING:
                addOrUpdateVideo(m);
                break;
            case DownloadVideoService.STATUS_FAILED:
                updateVideoStatus(m);
                break;
            default:
                break;
        }
    }


    private void addOrUpdateVideo(Video m) {
        if (adapter != null) {
            List<Video> videos = adapter.getItems();
            if (videos != null && videos.size() > 0) {
                int count = 0;
                for (int i = 0; i < videos.size(); i++) {
                    // A null or empty vid matches every row, so all rows get its status and
                    // progress and nothing is appended.
                    if (StringUtils.isEmptyOrNull(m.vid)
                            || m.vid.equals(videos.get(i).vid)) {
                        // The list item itself is changed and notifyDataSetChanged redraws; it
                        // runs once per matching row.
                        videos.get(i).video_status = m.video_status;
                        videos.get(i).videoProgress = m.videoProgress;
                        adapter.notifyDataSetChanged();
                    } else {
                        count += 1;
                    }
                }
                // Example: rows a and b with video c give count 2 of 2, so c is appended; video b
                // gives 1 of 2, so only row b changes.
                if (count == videos.size()) {
                    if (listView != null) {
                        listView.setVisibility(View.VISIBLE);
                    }
                    if (emptyView != null) {
                        emptyView.setVisibility(View.GONE);
                    }
                    adapter.addItem(m);
                }
            } else {
                if (listView != null) {
                    listView.setVisibility(View.VISIBLE);
                }
                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }
                adapter.addItem(m);
            }
        }
        // With rows present, updateEmptyState then sets load status 3 regardless of the count.
        refreshLoadStatus();
        updateEmptyState();
    }

    /**
     * Uses the same matching as addOrUpdateVideo, but copies only video_status; a page row or bus
     * event with a new vid is appended.
     */
    private void updateVideoStatus(Video m) {
        if (adapter != null) {
            List<Video> videos = adapter.getItems();
            if (videos != null && videos.size() > 0) {
                int count = 0;
                for (int i = 0; i < videos.size(); i++) {
                    if (StringUtils.isEmptyOrNull(m.vid)
                            || m.vid.equals(videos.get(i).vid)) {
                        videos.get(i).video_status = m.video_status;
                        adapter.notifyDataSetChanged();
                    } else {
                        count += 1;
                    }
                }
                if (count == videos.size()) {
                    if (listView != null) {
                        listView.setVisibility(View.VISIBLE);
                    }
                    if (emptyView != null) {
                        emptyView.setVisibility(View.GONE);
                    }
                    adapter.addItem(m);
                }
            } else {
                if (listView != null) {
                    listView.setVisibility(View.VISIBLE);
                }
                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }
                adapter.addItem(m);
            }
        }
        refreshLoadStatus();
        updateEmptyState();
    }

    /**
     * A null or empty vid never matches here. Each matching row is deleted from the list, since
     * its download has finished.
     */
    private void removeVideo(Video m) {
        if (adapter != null) {
            List<Video> videos = adapter.getItems();
            if (videos != null && videos.size() > 0) {
                for (int i = 0; i < videos.size(); i++) {
                    if (!StringUtils.isEmptyOrNull(m.vid)
                            && m.vid.equals(videos.get(i).vid)) {
                        adapter.deleteVideo(videos.get(i));
                    }
                }
            }
        }
        // Both checks run even when nothing matched, so a list emptied here switches to the empty
        // view.
        refreshLoadStatus();
        updateEmptyState();
    }

    final void updateEmptyState() {
        // Also called by DownloadingConfirmCallback after a confirmed delete; it only switches
        // toward the empty view, never back.
        List<Video> videos = adapter.getItems();
        if (videos != null && videos.size() > 0) {
            listView.setLoadStatus(3);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    private void refreshLoadStatus() {
        if (adapter != null) {
            // Under 5 rows sets load status 3; 5 or more leave it unchanged.
            if (adapter.getItems().size() < 5) {
                listView.setLoadStatus(3);
            }
        }
    }

    @Override
    public void onDelete(Video m) {
        // The dialog is only shown while isInResumedState returns true; confirming runs
        // DownloadingConfirmCallback, which removes the row and updates VideoRepository.
        if (isInResumedState()) {
            final ConfirmDialog dialog = ConfirmDialog.newInstance(getActivity().getString(R.string.dialog_downloading),
                    getActivity().getString(R.string.dialog_downloading_msg),
                    getActivity().getString(R.string.dialog_downloading_ok),
                    getActivity().getString(R.string.dialog_downloading_cancel));
            dialog.setCallback(new DownloadingConfirmCallback(this, m));
            dialog.show(getFragmentManager(), "downloading");
        }
    }


}
