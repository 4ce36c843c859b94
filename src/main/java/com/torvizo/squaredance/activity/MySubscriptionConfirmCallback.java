/*
 * Dialog callback that, on confirm, removes one given subscription through
 * MySubscriptionActivity's adapter; cancelling changes nothing.
 */
package com.torvizo.squaredance.activity;

import com.torvizo.squaredance.db.Subscription;
import com.torvizo.squaredance.dialog.ConfirmDialog;

class MySubscriptionConfirmCallback implements ConfirmDialog.DialogCallback {
    final MySubscriptionActivity activity;
    final Subscription subscription;

    MySubscriptionConfirmCallback(MySubscriptionActivity a, Subscription s) {
        activity = a;
        subscription = s;
    }

    @Override
    public void onConfirm() {
        // Unsubscribes the subscription captured at construction, then rechecks whether the empty
        // view is needed.
        if (activity.adapter != null) {
            activity.adapter.unsubscribe(subscription);
        }
        // The empty-view check runs even when no adapter exists, so the activity still updates its
        // empty state.
        activity.showEmptyIfNeeded();
    }

    @Override
    public void onCancel() {

    }
}
