/*
 * A RelativeLayout that reports key releases to an optional listener while still sending every key
 * event down the normal dispatch path.
 */
package com.torvizo.squaredance.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

/**
 * 能够监听keyevent的layout。
 */
public class KeyEventLayout  extends RelativeLayout{
    /**
     * Only ACTION_UP events reach the listener.
     */
    public void setOnKeyUpListener(KeyUpListener listener) {
        this.keyListener = listener;
    }
    /**
     * Callback for released keys; while none is set, key events pass through without being
     * reported.
     */
    public interface KeyUpListener{
        public abstract void onKeyUp(KeyEvent event);
    }
    private KeyUpListener keyListener;

    public KeyEventLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public KeyEventLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyEventLayout(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The listener is only told about the event and cannot consume it, because dispatch
        // continues to the superclass either way.
        if (keyListener != null && event.getAction() == KeyEvent.ACTION_UP)
            keyListener.onKeyUp(event);
        // The handled flag comes only from the normal RelativeLayout dispatch, not from the
        // listener.
        return super.dispatchKeyEvent(event);
    }
}
