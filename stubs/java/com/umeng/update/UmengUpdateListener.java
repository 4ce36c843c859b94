// Stand-in for the Umeng update SDK's listener interface (not served by any registry).
package com.umeng.update;

public interface UmengUpdateListener {
    /** updateStatus: 0 = an update is available, 1 = no update. */
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
