/*
 * Binds a group's videos to grid cells that show a thumbnail, title and duration text, and starts
 * playback when a thumbnail is tapped. The list is passed straight to the base adapter, which
 * keeps that same list object, so changes made through either reference affect both. Each cell's
 * thumbnail is tagged with its Video so onClick can find it.
 */
package com.torvizo.squaredance.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvizo.squaredance.AppConstants;
import com.torvizo.squaredance.R;
import com.torvizo.squaredance.db.Video;
import com.torvizo.squaredance.util.AppUtils;

import java.util.ArrayList;

public class TeachVideoGridAdapter extends BaseListAdapter<Video> implements View.OnClickListener, AppConstants {

    private DisplayImageOptions placeholderOptions = AppUtils.buildCachedOptions(R.drawable.placeholder2);

    /**
     * Stores the given list itself as the items; the base class makes no copy.
     */
    public TeachVideoGridAdapter(Context context, ArrayList<Video> items) {
        super(items, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_gridview_teach, viewGroup, false);
            ViewHolder holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.item_gridview_video_title);
            holder.picture = (ImageView) convertView.findViewById(R.id.item_gridview_video_pic);
            holder.duration = (TextView) convertView.findViewById(R.id.item_gridview_video_time);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // While the image loads, the placeholder drawable is shown in the cell.
        ImageLoader.getInstance().displayImage(items.get(position).pic, holder.picture, placeholderOptions);
        // Only the thumbnail is tappable; the title and duration text have no click listener.
        holder.picture.setTag(items.get(position));
        holder.picture.setOnClickListener(this);
        holder.title.setText(items.get(position).video_name);
        holder.duration.setText(items.get(position).video_duration);
        return convertView;
    }

    @Override
    public void onClick(View view) {
        // A tap on an untagged view, or with no context, does nothing; otherwise the tagged video
        // is played.
        Video video = (Video) view.getTag();
        if (video != null && context != null) {
            AppUtils.startPlayer(context, video);
        }
    }

    private class ViewHolder {
        public TextView title;
        public TextView duration;
        public ImageView picture;
    }
}
