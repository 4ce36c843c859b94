/*
 * Handler that hides its DownloadHintWindow on any message it receives, without checking the
 * message's what value.
 */
package com.torvizo.squaredance.dialog;

import android.os.Handler;
import android.os.Message;

class DismissHandler extends Handler {
    final DownloadHintWindow owner;

    DismissHandler(DownloadHintWindow downloadHintWindow) {
        this.owner = downloadHintWindow;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        this.owner.hide();
    }
}
