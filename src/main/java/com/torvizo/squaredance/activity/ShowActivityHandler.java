/*
 * Handler that, on any message, opens MainActivity with the stored channel as the "channel" extra
 * and then finishes ShowActivity so it leaves the back stack.
 */
package com.torvizo.squaredance.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

class ShowActivityHandler extends Handler {
    final ShowActivity activity;
    final String channel;

    ShowActivityHandler(ShowActivity a, String c) {
        activity = a;
        channel = c;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("channel", channel);
        activity.startActivity(intent);
        activity.finish();
    }
}
