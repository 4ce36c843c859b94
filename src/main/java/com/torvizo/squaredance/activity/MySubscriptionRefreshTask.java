/*
 * Runnable that tells the subscription activity's list view its load has completed.
 */
package com.torvizo.squaredance.activity;

class MySubscriptionRefreshTask implements Runnable {
    final MySubscriptionActivity activity;

    MySubscriptionRefreshTask(MySubscriptionActivity a) {
        activity = a;
    }

    @Override
    public void run() {
        activity.listView.onLoadComplete();
    }
}
