/*
 * Reaches into the activity's videoView on each event, so that field must be non-null whenever
 * screen events can arrive; screen-on alone changes nothing.
 */
package com.torvizo.squaredance.player;

import com.torvizo.squaredance.ScreenStateMonitor;

/**
 * Screen off pauses the video; the user's return (unlock) resumes it.
 */
class PlayerListener implements ScreenStateMonitor.ScreenListener {
    final PlayerActivity activity;

    PlayerListener(PlayerActivity a) {
        activity = a;
    }

    @Override
    public void onScreenOn() {
    }

    @Override
    public void onScreenOff() {
        activity.videoView.pause();
    }

    @Override
    public void onUserPresent() {
        activity.videoView.start();
    }
}
