// Stand-in for the Umeng update SDK (not served by any registry): an app store's word that there is never
// an update. update() tells a set listener "no update" (status 1) on the main looper; nothing else happens.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class UmengUpdateAgent {
    private static final String TAG = "UmengUpdateAgent";
    public static final int STATUS_NO_UPDATE = 1;

    private static UmengUpdateListener listener;
    private static boolean autoPopup = true;

    public static void setChannel(String channel) {
        Log.d(TAG, "setChannel " + channel);
    }

    public static void setUpdateAutoPopup(boolean popup) {
        autoPopup = popup;
    }

    public static void setUpdateListener(UmengUpdateListener l) {
        listener = l;
    }

    /** Checks quietly; there is never an update, so nothing is shown and no listener is called. */
    public static void silentUpdate(Context context) {
        Log.d(TAG, "silentUpdate: no update");
    }

    /** Checks for an update: the answer is always "no update", posted to the listener (if any) on the main looper. */
    public static void update(Context context) {
        Log.d(TAG, "update: no update (autoPopup=" + autoPopup + ")");
        final UmengUpdateListener l = listener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    l.onUpdateReturned(STATUS_NO_UPDATE, new UpdateResponse());
                }
            });
        }
    }

    /**
     * Only logs, while the Umeng SDK shows its update dialog for the response.
     */
    public static void showUpdateDialog(Context context, UpdateResponse response) {
        Log.d(TAG, "showUpdateDialog: there is no update to show");
    }
}
