/*
 * Touch listener that dismisses its ConfirmDialog on the first touch event and returns false, so
 * the event is not consumed.
 */
package com.torvizo.squaredance.dialog;

import android.view.MotionEvent;
import android.view.View;

class DismissOnTouchListener implements View.OnTouchListener {
    final ConfirmDialog dialog;

    DismissOnTouchListener(ConfirmDialog confirmDialog) {
        this.dialog = confirmDialog;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        dialog.dismissAllowingStateLoss();
        return false;
    }
}
