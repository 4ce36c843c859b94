package com.torvizo.squaredance.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView driven by the app's own control bars, which remembers whether playback was paused.
 */
public class WkVideoView extends VideoView {

    private boolean pausedByUser;
    private MediaControllerBase controller;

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
     * The control bar last attached; VideoView's own setMediaController takes only the platform's.
     */
    public void setMediaController(MediaControllerBase controller) {
        this.controller = controller;
    }

    public boolean isPausedByUser() {
        return pausedByUser;
    }

    @Override
    public void start() {
        pausedByUser = false;
        super.start();
    }

    @Override
    public void pause() {
        pausedByUser = true;
        super.pause();
    }
}
