/*
 * Lists downloaded videos in a BottomLoadListView whose onLoadMore fetches the next page, and adds
 * videos the bus reports as finished. onResume reloads the first page and registers for bus
 * events. After the first fill, new rows from paging and from bus events pass through addVideo,
 * which drops a video whose vid is already listed. Delete requests from the adapter open a
 * ConfirmDialog whose DownloadedConfirmCallback removes the row.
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
import com.torvizo.squaredance.adapter.DownloadedVideoAdapter;
import com.torvizo.squaredance.bus.BusProvider;
import com.torvizo.squaredance.dialog.ConfirmDialog;
import com.torvizo.squaredance.db.Video;
import com.torvizo.squaredance.downloadvideo.DownloadVideoService;
import com.torvizo.squaredance.util.VideoRepository;
import com.torvizo.squaredance.view.BottomLoadListView;

import java.util.List;

/**
 * Pages rows from VideoRepository.getDownloadedVideos, PAGE_SIZE at a time, and adds videos with
 * status 0 reported through the bus.
 */
public class DownloadedFragment extends BaseFragment2 implements DownloadedVideoAdapter.OnDeleteListener, BottomLoadListView.OnLoadListener {
    private static final int PAGE_SIZE = 10;
    DownloadedVideoAdapter adapter;
    BottomLoadListView listView;
    /**
     * Number of pages already fetched; the next query starts at pageIndex * PAGE_SIZE.
     */
    private int pageIndex = 0;
    private RelativeLayout emptyView;

    public static DownloadedFragment newInstance() {
        return new DownloadedFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_download_videolist, container, false);
        listView = (BottomLoadListView) v.findViewById(R.id.fragment_download_videolist_view);
        emptyView = (RelativeLayout) v.findViewById(R.id.activity_my_download_empty);
        listView.setOnLoadListener(this);
        adapter = new DownloadedVideoAdapter(getActivity());
        adapter.setDeleteListener(this);
        listView.setAdapter(adapter);
        return v;
    }

    public DownloadedVideoAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads from page 0; rows already shown are skipped by addVideo.
        pageIndex = 0;
        loadVideos();
        // register here and unregister in onPause pair up over the resumed period.
        BusProvider.getBus().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getBus().unregister(this);
    }

    private void loadVideos() {
        // Example: with pageIndex 2 the query skips 20 rows and asks for up to 10.
        List<Video> videos = VideoRepository.getDownloadedVideos(pageIndex*PAGE_SIZE,PAGE_SIZE);
        if (videos != null && videos.size() != 0) {
            // A first page of under 5 rows sets load status 3 at once.
            if (pageIndex == 0 && videos.size() < 5) {
                listView.setLoadStatus(3);
            }
            pageIndex++;
            if (adapter != null) {
                // An empty adapter takes the whole page with setItems, with no vid check.
                if (adapter.getCount() == 0) {
                    adapter.setItems(videos);
                } else {
                    for (int i = 0; i < videos.size(); i++) {
                        addVideo(videos.get(i));
                    }
                }
            }
            // onLoadComplete is posted 100 ms later through DownloadedLoadTask; an empty page
            // skips it and does not advance pageIndex.
            listView.postDelayed(new DownloadedLoadTask(this), 100);
        } else {
            updateEmptyState();
        }
    }

    @Override
    public void onLoadMore() {
        loadVideos();
    }

    @Override
    public void onDelete(Video m) {
        // The dialog is only shown while isInResumedState returns true; otherwise the delete
        // request is dropped.
        if (isInResumedState()) {
            final ConfirmDialog dialog = ConfirmDialog.newInstance(getActivity().getString(R.string.dialog_downloaded_title),
                    getActivity().getString(R.string.dialog_downloaded_msg),
                    getActivity().getString(R.string.dialog_downloaded_ok),
                    getActivity().getString(R.string.dialog_downloaded_cancel));
            dialog.setCallback(new DownloadedConfirmCallback(this, m));
            dialog.show(getFragmentManager(), "dialog");
        }
    }

    @Subscribe
    public void onVideoDownloadStatusChange(Video m) {
        if (m == null) {
            return;
        }
        // Events with any other status are ignored here.
        switch (m.video_status) {
            case DownloadVideoService.STATUS_DOWNLOADED:
                addVideo(m);
                break;
            default:
                break;
        }
    }

    public void addVideo(Video m) {
        if (adapter != null) {
            List<Video> videos = adapter.getItems();
            if (videos != null) {
                // count ends equal to the list size only when no row has the same vid. With rows a
                // and b, video c gives 2 of 2 and is added, while video b gives 1 of 2 and is
                // skipped. An empty list gives 0 of 0, so the video is added.
                int count = 0;
                for (int i = 0; i < videos.size(); i++) {
                    Video video = videos.get(i);
                    if (!m.vid.equals(video.vid)) {
                        count += 1;
                    }
                }
                if (count == videos.size()) {
                    if (listView != null) {
                        // The list and the empty view are swapped back here, since
                        // updateEmptyState only ever switches to the empty view.
                        listView.setVisibility(View.VISIBLE);
                    }
                    if (emptyView != null) {
                        emptyView.setVisibility(View.GONE);
                    }
                    adapter.addItem(m);
                }
            }
            // This runs even when the video was a duplicate.
            refreshLoadStatus();
        }
    }

    public void updateEmptyState() {
        List<Video> videos = adapter.getItems();
        // With rows present, this sets load status 3 and leaves the view visibility as it is.
        if (videos != null && videos.size() > 0) {
            listView.setLoadStatus(3);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    private void refreshLoadStatus() {
        if (adapter != null) {
            // Under 5 rows sets load status 3; 5 or more leave the status unchanged.
            if (adapter.getItems().size() < 5) {
                listView.setLoadStatus(3);
            }
        }
    }


}
