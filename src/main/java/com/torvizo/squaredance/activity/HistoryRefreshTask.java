/*
 * Runnable that tells the history activity's list view its load has completed.
 */
package com.torvizo.squaredance.activity;

class HistoryRefreshTask implements Runnable {
    final HistoryActivity activity;

    HistoryRefreshTask(HistoryActivity a) {
        activity = a;
    }

    @Override
    public void run() {
        activity.listView.onLoadComplete();
    }
}
