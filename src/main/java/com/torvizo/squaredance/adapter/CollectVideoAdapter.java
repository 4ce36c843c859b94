/*
 * List adapter for the collection screen. Toggling a collected video removes it from storage and
 * from the list, then tells the optional listener. Toggling an uncollected video adds it and
 * switches the row's two collect views. The base onClick logs its video_collect event before
 * calling toggleCollect.
 */
package com.torvizo.squaredance.adapter;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.umeng.analytics.MobclickAgent;
import com.torvizo.squaredance.R;
import com.torvizo.squaredance.db.Video;
import com.torvizo.squaredance.util.VideoRepository;

public class CollectVideoAdapter extends VideoListAdapter {
    private OnCollectCancelListener collectListener;

    public CollectVideoAdapter(Context context, String source) {
        super(context, source);
    }

    @Override
    public void toggleCollect(Video video, FrameLayout layout) {
        if (VideoRepository.isCollected(video.vid)) {
            MobclickAgent.onEvent(context, "video_collect_cancel", "my_collection");
            VideoRepository.removeFromCollection(video.vid);
            // The row leaves the list here, so its collect views are not switched the way the else
            // branch switches them.
            removeItem(video);
            if (collectListener != null) {
                collectListener.onCollectCancel(video);
            }
        } else {
            VideoRepository.addToCollection(video);
            layout.findViewById(R.id.item_video_collected).setVisibility(View.VISIBLE);
            layout.findViewById(R.id.item_video_collect).setVisibility(View.GONE);
        }
    }

    public void setCollectListener(OnCollectCancelListener listener) {
        collectListener = listener;
    }

    public interface OnCollectCancelListener {
        void onCollectCancel(Video video);
    }
}
