/*
 * ConfirmDialog callback that, on confirm, removes one video from the downloaded list's adapter
 * and refreshes that fragment's empty state; cancel does nothing.
 */
package com.torvizo.squaredance.home;

import com.torvizo.squaredance.dialog.ConfirmDialog;
import com.torvizo.squaredance.db.Video;

class DownloadedConfirmCallback implements ConfirmDialog.DialogCallback {

    final DownloadedFragment fragment;
    final Video video;

    DownloadedConfirmCallback(DownloadedFragment downloadedFragment, final Video v) {

        this.fragment = downloadedFragment;
        this.video = v;
    }


    @Override
    public void onConfirm() {
        // This callback makes no VideoRepository call itself, and a null adapter skips the whole
        // step.
        if (fragment.adapter != null) {
            fragment.adapter.deleteVideo(video);
            fragment.updateEmptyState();
        }
    }

    @Override
    public void onCancel() {

    }
}
