// Stand-in for the Umeng push SDK (not served by any registry): logs, changes nothing.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

public class PushAgent {
    private static final String TAG = "PushAgent";
    private static PushAgent instance;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void onAppStart() {
        Log.d(TAG, "onAppStart");
    }

    public void setMessageChannel(String channel) {
        Log.d(TAG, "setMessageChannel " + channel);
    }

    /**
     * Only logs; the Umeng SDK's enable registers the device for push messages.
     */
    public void enable() {
        Log.d(TAG, "enable");
    }
}
