/*
 * Passes screen-on, screen-off and user-present broadcasts on to a ScreenListener. start stores
 * the listener and the context, then registers the receiver for those three actions. stop
 * unregisters the receiver and clears the context, so a second call to stop does nothing. The
 * receiver calls whichever listener is stored at the moment a broadcast arrives.
 */
package com.torvizo.squaredance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class ScreenStateMonitor {

    private ScreenReceiver receiver;
    private Context context;
    private ScreenListener listener;

    public ScreenStateMonitor(final Context context) {
        this.context = context;
        receiver = new ScreenReceiver();
    }

    /**
     * This context replaces the one given to the constructor and is the one registered against.
     * register does not undo an earlier registration, so call stop before calling start again.
     */
    public void start(final ScreenListener listener, final Context context) {
        this.context = context;
        this.listener = listener;
        register();
    }

    public void stop() {
        if (context != null) {
            // Unregistering a receiver that was never registered throws, so the error is swallowed
            // here and the context is cleared either way.
            try {
                context.unregisterReceiver(receiver);
            } catch (Exception e) {
            }
            context = null;
        }
    }

    private void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        if (context != null) {
            if (receiver == null) {
                receiver = new ScreenReceiver();
            }
            context.registerReceiver(receiver, filter);
        }
    }

    public interface ScreenListener {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }

    private class ScreenReceiver extends BroadcastReceiver {
        private String lastAction = null;

        @Override
        public void onReceive(final Context context, final Intent intent) {
            lastAction = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(lastAction)) {
                listener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(lastAction)) {
                listener.onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(lastAction)) {
                listener.onUserPresent();
            }
        }
    }
}
