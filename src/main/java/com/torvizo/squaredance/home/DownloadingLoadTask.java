/*
 * Runnable that reports the downloading list's current page as loaded to its list view.
 */
package com.torvizo.squaredance.home;

class DownloadingLoadTask implements Runnable {
    final DownloadingFragment fragment;

    DownloadingLoadTask(DownloadingFragment downloadingFragment) {
        this.fragment = downloadingFragment;
    }

    @Override
    public void run() {
        this.fragment.listView.onLoadComplete();
    }
}
