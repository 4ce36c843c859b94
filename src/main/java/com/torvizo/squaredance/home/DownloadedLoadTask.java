/*
 * Runnable that tells the downloaded list's view that the current page finished loading.
 */
package com.torvizo.squaredance.home;

class DownloadedLoadTask implements Runnable {
    final DownloadedFragment fragment;

    DownloadedLoadTask(DownloadedFragment downloadedFragment) {
        this.fragment = downloadedFragment;
    }

    @Override
    public void run() {
        fragment.listView.onLoadComplete();
    }
}
