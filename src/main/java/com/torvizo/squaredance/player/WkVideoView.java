/*
 * Wraps VideoView's start and pause to record which came last, and exposes that through
 * isPausedByUser.
 */
package com.torvizo.squaredance.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView driven by the app's own control bars, which remembers whether playback was paused.
 */
public class WkVideoView extends VideoView {

    /**
     * False on a new view, true after any pause and false after any start, whoever calls them; the
     * screen-off pause also sets it.
     */
    private boolean pausedByUser;

    public WkVideoView(Context context) {
        super(context);
    }

    public WkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WkVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Takes the app's control bars, which VideoView's own setMediaController cannot; they drive
     * this view themselves through their setMediaPlayer, so nothing is kept here.
     */
    public void setMediaController(MediaControllerBase controller) {
    }

    public boolean isPausedByUser() {
        return pausedByUser;
    }

    @Override
    public void start() {
        // Set before super.start, so the flag already reads false while the superclass call runs.
        pausedByUser = false;
        super.start();
    }

    @Override
    public void pause() {
        pausedByUser = true;
        super.pause();
    }
}
