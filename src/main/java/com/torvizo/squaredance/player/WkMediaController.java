/*
 * Controller that PlayerActivity shows in portrait. It inflates media_controller into itself and
 * hands its pause button, seek bar, current-time text and portrait layout to the fields and
 * listeners of MediaControllerBase. createView inflates and binds, and bindViews then queues the
 * base handler's progress and pause-state messages.
 */
package com.torvizo.squaredance.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torvizo.squaredance.R;

import java.util.Formatter;
import java.util.Locale;

public class WkMediaController extends MediaControllerBase {

    public WkMediaController(Context context) {
        super(context);
    }

    public WkMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public View createView() {
        LayoutInflater inflate = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        controllerView = inflate.inflate(R.layout.media_controller, this);
        bindViews(controllerView);

        return controllerView;
    }

    /**
     * Looks up each control by id; a missing pause button or seek bar is left unwired. The seek
     * bar range is fixed at 0 to 1000.
     */
    public void bindViews(View rootView) {
        pauseButton = (ImageView) rootView.
                findViewById(R.id.mediacontroller_pause);
        if (pauseButton != null) {
            pauseButton.requestFocus();
            pauseButton.setOnClickListener(pauseClickListener);
        }
        progressBar = (SeekBar) rootView.findViewById(R.id.mediacontroller_progress);

        if (progressBar != null) {
            if (progressBar instanceof SeekBar) {
                SeekBar seeker = (SeekBar) progressBar;
                seeker.setOnSeekBarChangeListener(seekListener);
            }
            progressBar.setMax(1000);
        }

        currentTimeText = (TextView) rootView.findViewById(R.id.time_current);
        // A new builder and a Formatter that writes into it, using the default locale, are made on
        // each bind.
        timeBuilder = new StringBuilder();
        timeFormatter = new Formatter(timeBuilder, Locale.getDefault());
        portraitLayout = (LinearLayout) rootView.findViewById(R.id.mediacontroller_portrait);

        // Both messages go to the base handler right away, so progress and the pause icon are
        // drawn as soon as the views are bound.
        handler.sendEmptyMessage(MSG_SHOW_PROGRESS);
        handler.sendEmptyMessage(MSG_UPDATE_PAUSE);
    }
}
