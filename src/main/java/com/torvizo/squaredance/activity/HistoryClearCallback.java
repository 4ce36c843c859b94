/*
 * Confirm-dialog callback for clearing history: on confirm it wipes stored history, empties the
 * activity's adapter when one exists, then shows the empty state; cancel does nothing.
 */
package com.torvizo.squaredance.activity;

import com.torvizo.squaredance.dialog.ConfirmDialog;
import com.torvizo.squaredance.util.VideoRepository;

class HistoryClearCallback implements ConfirmDialog.DialogCallback {
    final HistoryActivity activity;

    HistoryClearCallback(HistoryActivity a) {
        activity = a;
    }

    @Override
    public void onConfirm() {
        VideoRepository.clearHistory();
        if (activity.adapter != null) {
            activity.adapter.clear();
        }
        activity.showEmptyState();
    }

    @Override
    public void onCancel() {

    }
}
