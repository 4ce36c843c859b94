/*
 * Handles the Umeng update check result for AboutActivity: status 1 shows a short no-update toast,
 * status 0 opens the SDK's update dialog with the returned info, and any other status is ignored.
 */
package com.torvizo.squaredance.activity;

import android.widget.Toast;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.torvizo.squaredance.R;

class AboutUpdateListener implements UmengUpdateListener {
    final AboutActivity activity;

    AboutUpdateListener(AboutActivity a) {
        activity = a;
    }

    @Override
    public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
        switch (updateStatus) {
            case 1://no update
                Toast.makeText(activity, R.string.txt_no_update, Toast.LENGTH_SHORT)
                        .show();
                break;
            case 0://update
                UmengUpdateAgent.showUpdateDialog(activity, updateInfo);
                break;
            // Any other status code ends here silently, with nothing shown to the user.
            default:
                break;
        }
    }
}
