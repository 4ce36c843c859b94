/*
 * Adds nothing of its own: both constructors only delegate, so all views and behaviour come from
 * WkMediaController.
 */
package com.torvizo.squaredance.player;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The landscape control bar; PlayerActivity shows it instead of the portrait one in full screen.
 */
public class WkMediaController2 extends WkMediaController {

    public WkMediaController2(Context context) {
        super(context);
    }

    public WkMediaController2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
