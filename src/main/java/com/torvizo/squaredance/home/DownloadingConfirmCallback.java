package com.torvizo.squaredance.home;

import com.torvizo.squaredance.dialog.ConfirmDialog;
import com.torvizo.squaredance.db.Video;
import com.torvizo.squaredance.downloadvideo.DownloadVideoService;
import com.torvizo.squaredance.util.VideoRepository;

class DownloadingConfirmCallback implements ConfirmDialog.DialogCallback{
    final DownloadingFragment fragment;
    final Video video;

    DownloadingConfirmCallback(DownloadingFragment downloadingFragment, Video v) {

        this.fragment = downloadingFragment;
        this.video = v;
    }

    @Override
    public void onConfirm() {
        // The row leaves the adapter before the repository is updated, and the empty state is
        // checked last so it sees the shorter list. A running download is removed by the service on
        // its next progress; any other loses its download flag and files now.
        if (fragment.adapter != null) {
            fragment.adapter.deleteVideo(video);
            VideoRepository.markDeleted(video);
            if (video.video_status != DownloadVideoService.STATUS_DOWNLOADING) {
                VideoRepository.removeDownload(video, fragment.getActivity());
            }
            fragment.updateEmptyState();
        }
    }

    @Override
    public void onCancel() {

    }
}
