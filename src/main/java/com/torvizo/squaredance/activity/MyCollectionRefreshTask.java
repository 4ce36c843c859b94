/*
 * Runnable that tells the collection activity's list view its load has completed.
 */
package com.torvizo.squaredance.activity;

class MyCollectionRefreshTask implements Runnable {
    final MyCollectionActivity activity;

    MyCollectionRefreshTask(MyCollectionActivity a) {
        activity = a;
    }

    @Override
    public void run() {
        activity.listView.onLoadComplete();
    }
}
