/*
 * Floating hint window that opens MyDownloadActivity when its text is tapped and hides itself
 * three seconds after it is constructed.
 */
package com.torvizo.squaredance.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.torvizo.squaredance.R;
import com.torvizo.squaredance.activity.MyDownloadActivity;
import com.torvizo.squaredance.util.AppUtils;

public class DownloadHintWindow extends FloatingWindow implements View.OnClickListener {
    private static final int DISMISS_DELAY_MS = 3000;
    private static final int MSG_DISMISS = 1;
    private Context mContext;

    public DownloadHintWindow(Context context) {
        super(context);
        mContext = context;
        setupViews();
        // The 3000 ms timer starts here, not in show; if it fires before show, hide finds shown
        // false and does nothing.
        new DismissHandler(this).sendEmptyMessageDelayed(MSG_DISMISS, DISMISS_DELAY_MS);
    }

    private void setupViews() {
        View view = inflateView(R.layout.dialog_download);
        TextView msgTxt = (TextView) view.findViewById(R.id.dialog_download_txt);
        msgTxt.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Tapping does not hide the window; only the timer does.
        if (mContext != null) {
            AppUtils.startActivity(mContext, MyDownloadActivity.class);
        }
    }
}
