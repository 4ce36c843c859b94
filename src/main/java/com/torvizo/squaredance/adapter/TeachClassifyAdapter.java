/*
 * Shows video groups as rows, each with the group's album name, an "all" button carrying the
 * group's total, and a grid of the group's videos. Each row's grid gets its own
 * TeachVideoGridAdapter over that group's videos, which handles taps on single videos. Tapping the
 * "all" button logs an analytics event and opens the group's full list by its API URL.
 */
package com.torvizo.squaredance.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.torvizo.squaredance.AppConstants;
import com.torvizo.squaredance.R;
import com.torvizo.squaredance.activity.VideoListActivity;
import com.torvizo.squaredance.model.VideoGroup;
import com.torvizo.squaredance.util.AppUtils;

public class TeachClassifyAdapter extends BaseListAdapter<VideoGroup> implements View.OnClickListener, AppConstants{

    public TeachClassifyAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_teach_video, viewGroup, false);
            ViewHolder holder = new ViewHolder();
            holder.allButton = (TextView) convertView.findViewById(R.id.item_teach_video_all);
            holder.classifyText = (TextView) convertView.findViewById(R.id.item_teach_video_classify);
            holder.videoGrid = (GridView) convertView.findViewById(R.id.item_teach_video);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // The group's total is passed as a format argument into the "all" string resource.
        holder.allButton.setText(context.getString(R.string.all, items.get(position).total));
        holder.classifyText.setText(items.get(position).albumName);
        // A new grid adapter is created on every bind, so a recycled row never keeps the previous
        // group's videos in its grid.
        holder.videoGrid.setAdapter(new TeachVideoGridAdapter(context, items.get(position).videos));
        // The group is tagged on the button each time, because a recycled row's button still holds
        // the group it showed before.
        holder.allButton.setTag(items.get(position));
        holder.allButton.setOnClickListener(this);
        return convertView;
    }

    /**
     * Opens the full list for the tapped group. The album name is used as the title and as the
     * analytics label.
     */
    @Override
    public void onClick(View view) {
        VideoGroup videoGroup = (VideoGroup) view.getTag();
        // A tap on an untagged view, or with no context, does nothing.
        if (videoGroup != null && context != null) {
            MobclickAgent.onEvent(context, "teach_and_show", videoGroup.albumName);
            AppUtils.startWithUrlTitleIndex(context, VideoListActivity.class, videoGroup.apiUrl, videoGroup.albumName, 5);
        }
    }

    /**
     * Caches one row's child views, stored as the row's tag in getView.
     */
    private class ViewHolder {
        public TextView classifyText;
        public TextView allButton;
        public GridView videoGrid;
    }
}
