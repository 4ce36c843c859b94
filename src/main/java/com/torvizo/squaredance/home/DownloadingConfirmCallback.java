package com.torvizo.squaredance.home;

import com.torvizo.squaredance.dialog.ConfirmDialog;
import com.torvizo.squaredance.db.Video;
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
        // checked last so it sees the shorter list.
        if (fragment.adapter != null) {
            fragment.adapter.deleteVideo(video);
            VideoRepository.markDeleted(video);
            fragment.updateEmptyState();
        }
    }

    @Override
    public void onCancel() {

    }
}
