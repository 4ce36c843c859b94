/*
 * Overrides the inherited collect toggle so that a tap flips a video's collection state in the
 * repository. It logs an analytics event tagged with the source string given to the constructor,
 * then swaps the row's collect button and collected label.
 */
package com.torvizo.squaredance.adapter;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.torvizo.squaredance.R;
import com.torvizo.squaredance.db.Video;
import com.torvizo.squaredance.util.VideoRepository;

public class CollectVideoAdapter2 extends VideoListAdapter {
    public CollectVideoAdapter2(Context context, String source) {
        super(context, source);
    }

    @Override
    public void toggleCollect(Video video, FrameLayout item) {
        RelativeLayout collectButton = (RelativeLayout) item.findViewById(R.id.item_video_collect);
        TextView collectLabel = (TextView) item.findViewById(R.id.item_video_collected);
        // The branch follows the stored collection state rather than the labels on screen, so it
        // stays right even if a recycled row shows stale labels.
        if (VideoRepository.isCollected(video.vid)) {
            MobclickAgent.onEvent(context, "video_collect_cancel", source);
            VideoRepository.removeFromCollection(video.vid);
            collectButton.setVisibility(View.VISIBLE);
            collectLabel.setVisibility(View.GONE);
        } else {
            MobclickAgent.onEvent(context, "video_collect", source);
            VideoRepository.addToCollection(video);
            collectLabel.setVisibility(View.VISIBLE);
            collectButton.setVisibility(View.GONE);
        }
    }
}
