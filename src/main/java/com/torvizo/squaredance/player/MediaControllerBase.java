/*
 * Drives a control bar's views from a MediaPlayerControl through one Handler. setMediaPlayer
 * queues a progress refresh and a pause-button refresh, and the progress message re-posts itself
 * every second. Subclasses build the views in createView, which runs from the constructor, and
 * assign the protected view fields and formatter. The shared listeners read the player and the
 * dragging flag. While the user drags the seek bar the periodic refresh does nothing, and every
 * user change seeks at once.
 */
package com.torvizo.squaredance.player;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Formatter;

/**
 * Base of the player's control bars: createView builds the views, and the bar then shows the
 * player's position (a 0..1000 bar and the current time), pauses and resumes, and seeks.
 */
public abstract class MediaControllerBase extends FrameLayout {

    /**
     * Handler messages: refresh the position (repeated every second while a player is set), and
     * refresh the pause button.
     */
    static final int MSG_SHOW_PROGRESS = 2;
    static final int MSG_UPDATE_PAUSE = 3;
    private static final int PROGRESS_INTERVAL = 1000;

    protected Context context;
    protected View controllerView;
    protected ImageView pauseButton;
    protected ProgressBar progressBar;
    protected TextView currentTimeText;
    protected StringBuilder timeBuilder;
    protected Formatter timeFormatter;
    protected LinearLayout portraitLayout;
    private MediaController.MediaPlayerControl player;
    /**
     * True between touch start and stop on the seek bar; showProgress leaves the bar alone
     * meanwhile, so the thumb does not jump under the finger.
     */
    private boolean dragging;

    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_PROGRESS:
                    // Dropping queued copies first keeps a single refresh loop, even when
                    // setMediaPlayer and onStopTrackingTouch both post this message.
                    removeMessages(MSG_SHOW_PROGRESS);
                    showProgress();
                    if (player != null) {
                        // The loop stops only when the player is null at the time the message is
                        // handled.
                        sendEmptyMessageDelayed(MSG_SHOW_PROGRESS, PROGRESS_INTERVAL);
                    }
                    break;
                case MSG_UPDATE_PAUSE:
                    updatePauseButton();
                    break;
            }
        }
    };

    protected View.OnClickListener pauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (player != null) {
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.start();
                }
                // Refreshed directly rather than by message, so the icon matches the new state as
                // soon as the tap is handled.
                updatePauseButton();
            }
        }
    };

    protected SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser && player != null) {
                // Maps the 0..1000 bar to milliseconds in long arithmetic: for a 3000000 ms video
                // at progress 1000, the product 3000000000 would overflow an int.
                int position = (int) ((long) player.getDuration() * progress / 1000L);
                player.seekTo(position);
                // The time text is set here because showProgress skips updates while dragging.
                if (currentTimeText != null) {
                    currentTimeText.setText(formatTime(position));
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            dragging = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            dragging = false;
            // Restarts the refresh at once after a drag; the removeMessages in handleMessage
            // merges it with any pending loop message.
            handler.sendEmptyMessage(MSG_SHOW_PROGRESS);
        }
    };

    public MediaControllerBase(Context context) {
        super(context);
        this.context = context;
        // createView runs before any subclass field initializers, which may overwrite fields it
        // assigns; this class's handler and listeners are already built and usable there.
        createView();
    }

    public MediaControllerBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        createView();
    }

    /**
     * Views left null are skipped by the checks below, but timeBuilder and timeFormatter must be
     * set whenever currentTimeText is, because formatTime uses them unchecked.
     */
    public abstract View createView();

    public void setMediaPlayer(MediaController.MediaPlayerControl player) {
        this.player = player;
        handler.sendEmptyMessage(MSG_SHOW_PROGRESS);
        handler.sendEmptyMessage(MSG_UPDATE_PAUSE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (pauseButton != null) {
            pauseButton.setEnabled(enabled);
        }
        if (progressBar != null) {
            progressBar.setEnabled(enabled);
        }
        // The child views are toggled first, because FrameLayout's setEnabled does not pass the
        // state down.
        super.setEnabled(enabled);
    }

    private void showProgress() {
        if (player == null || dragging) {
            return;
        }
        int position = player.getCurrentPosition();
        int duration = player.getDuration();
        if (progressBar != null && duration > 0) {
            // Scales position into 0..1000, for example 30000 of 120000 ms gives 250. A duration
            // of 0 or less skips the bar and avoids dividing by zero.
            progressBar.setProgress((int) (1000L * position / duration));
        }
        if (currentTimeText != null) {
            currentTimeText.setText(formatTime(position));
        }
    }

    private void updatePauseButton() {
        if (pauseButton != null && player != null) {
            pauseButton.setImageResource(player.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        }
    }

    /**
     * Minutes and seconds, e.g. 75000 ms gives "01:15".
     */
    private String formatTime(int millis) {
        int seconds = millis / 1000;
        // Empties the builder the formatter writes into, so each call returns only the new text.
        // Minutes are not split into hours: 3725000 ms gives "62:05".
        timeBuilder.setLength(0);
        return timeFormatter.format("%02d:%02d", seconds / 60, seconds % 60).toString();
    }
}
