/*
 * Abstract base for video lists whose collect action is defined by subclasses through
 * toggleCollect. getView binds one item_video1 row per video with its image, recommend count,
 * title, author, collect state and download state. It also shows the update badge on the first
 * highlightCount rows. onClick gets the Video from the tapped view's tag. The picture plays it.
 * The download button checks the downloaded state, then the downloading status, and otherwise
 * queues a download. The collect item logs an event and hands off to toggleCollect. source is the
 * label on every analytics event.
 */
package com.torvizo.squaredance.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.torvizo.squaredance.AppConstants;
import com.torvizo.squaredance.R;
import com.torvizo.squaredance.api.AppConfig;
import com.torvizo.squaredance.api.VideoApi;
import com.torvizo.squaredance.db.Video;
import com.torvizo.squaredance.downloadvideo.DownloadVideoService;
import com.torvizo.squaredance.downloadvideo.VideoDownloadManager;
import com.torvizo.squaredance.util.AppUtils;
import com.torvizo.squaredance.util.VideoRepository;

public abstract class VideoListAdapter extends BaseListAdapter<Video> implements View
        .OnClickListener, AppConstants {

    /**
     * Passed to each analytics event as its label, and replaced by the constructor argument.
     */
    protected String source = "";
    /**
     * Rows whose position is below this value show the update badge, and 0 shows none. For
     * example, 3 marks positions 0, 1 and 2.
     */
    private int highlightCount;
    private DisplayImageOptions displayOptions;
    private String label;

    public VideoListAdapter(Context context, String source) {
        super(context);
        this.source = source;
        displayOptions = AppUtils.buildCachedOptions(R.drawable.placeholder2);
    }

    /**
     * Rebinds the visible rows so the badge change shows at once.
     */
    public void setHighlightCount(int count) {
        highlightCount = count;
        notifyDataSetChanged();
    }



    @Override
    public View getView(int i, View view, ViewGroup parent) {
        // view is null only when no recycled row is offered. A recycled row already carries its
        // VideoViewHolder as its tag.
        if (view == null) {
            view = inflater.inflate(R.layout.item_video1, parent, false);
            VideoViewHolder holder = new VideoViewHolder();
            holder.picView = (ImageView) view.findViewById(R.id.item_video_pic);
            holder.recommendCountView = (TextView) view.findViewById(R.id.recommendCount);
            holder.titleView = (TextView) view.findViewById(R.id.item_video_title);
            holder.authorView = (TextView) view.findViewById(R.id.item_video_author);
            holder.collectLayout = (RelativeLayout) view.findViewById(R.id.item_video_collect);
            holder.downloadLayout = (RelativeLayout) view.findViewById(R.id.item_video_download);
            holder.collectedView = (TextView) view.findViewById(R.id.item_video_collected);
            holder.downloadedView = (TextView) view.findViewById(R.id.item_video_downloaded);
            holder.downloadingView = (TextView) view.findViewById(R.id.item_video_downloading);
            holder.downloadButton = (FrameLayout) view.findViewById(R.id.item_video_download_btn);
            holder.updatePicView = (ImageView) view.findViewById(R.id.item_video_update_pic);
            holder.collectItem = (FrameLayout) view.findViewById(R.id.item_video_collect_item);
            view.setTag(holder);
        }
        VideoViewHolder holder = (VideoViewHolder) view.getTag();

        // A null entry skips all binding, so a recycled row keeps the content it showed before.
        Video item = items.get(i);
        if(item != null) {
            ImageLoader.getInstance().displayImage(item.pic, holder.picView,displayOptions);
            // Joins the raw count with the recommend_count string, so a count of 12 shows as "12"
            // followed by that text.
            holder.recommendCountView.setText(item.video_recommendCount+context.getString(R.string.recommend_count) );
            holder.titleView.setText(item.video_name);
            // type_name and author fill the video_list_author format string, and the result is
            // parsed as HTML.
            holder.authorView.setText(Html.fromHtml(context.getString(R.string.video_list_author,item.type_name,item.author)));
            bindCollectState(holder, item);
            bindDownloadState(holder, item);
            // onClick reads the Video back from the tapped view's tag, so the download button, the
            // collect item and the picture each carry the item.
            holder.downloadButton.setTag(item);
            holder.downloadButton.setOnClickListener(this);

            holder.collectItem.setTag(item);
            holder.picView.setTag(item);
            holder.collectItem.setOnClickListener(this);
            holder.picView.setOnClickListener(this);

            // Set on every bind because a recycled row may still show the badge from another
            // position.
            if (i < highlightCount) {
                holder.updatePicView.setVisibility(View.VISIBLE);
            } else {
                holder.updatePicView.setVisibility(View.GONE);
            }
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        // All three click targets share this handler. The tag gives the video, and the view id
        // gives the action.
        Video video = (Video) view.getTag();
        if (video == null || context == null) {
            return;
        }
        switch (view.getId()) {

            case R.id.item_video_pic:
                // Plays the video and logs the play with this list's source label.
                MobclickAgent.onEvent(context, "video_play", source);
                AppUtils.startPlayer(context, video);
                break;
            case R.id.item_video_download_btn:
                // Checks run in the same order as bindDownloadState: downloaded first, then
                // video_status 1, then queueing a new download.
                if (VideoRepository.isDownloaded(video.vid)) {
                    // findViewById searches only inside the tapped button frame. The button stays
                    // unclickable until the next bind, because setOnClickListener makes it
                    // clickable again.
                    view.setClickable(false);
                    view.findViewById(R.id.item_video_downloaded).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.item_video_downloading).setVisibility(View.GONE);
                    view.findViewById(R.id.item_video_download).setVisibility(View.GONE);
                } else if (video.video_status == DownloadVideoService.STATUS_DOWNLOADING) {
                    Toast.makeText(context, context.getString(R.string.video_downloading_prompt), Toast.LENGTH_SHORT).show();
                } else {
                    MobclickAgent.onEvent(context, "video_download", source);
                    // addToDownload leaves video_status unchanged, so a later bind shows whatever
                    // state that field and isDownloaded give.
                    addToDownload(video);
                    Toast.makeText(context, context.getString(R.string.video_download_addtolist), Toast.LENGTH_SHORT).show();
                    view.findViewById(R.id.item_video_downloaded).setVisibility(View.GONE);
                    view.findViewById(R.id.item_video_downloading).setVisibility(View.GONE);
                    view.findViewById(R.id.item_video_download).setVisibility(View.VISIBLE);
                }
                break;
            case R.id.item_video_collect_item:
                // Logged as video_collect whichever way the toggle goes. The subclass decides what
                // else happens.
                MobclickAgent.onEvent(context, "video_collect", source);
                // The cast holds because this case matches only the collect item, which getView
                // binds as a FrameLayout.
                toggleCollect(video,(FrameLayout)view);
                break;
        }
    }

    /**
     * Receives the tapped collect frame so the subclass can switch the collected and collect views
     * inside it.
     */
    public abstract void toggleCollect(Video video, FrameLayout layout);

    /**
     * Builds the download URL from the vid and AppConfig.downUrl, marks the video for download,
     * and hands the same object to the manager.
     */
    private void addToDownload(Video video) {
        video.downLoadUrl = VideoApi.getInstance().buildPlayUrl(context, video.vid, AppConfig.downUrl);
        video.function_download = AppConstants.FLAG_ENABLED;
        VideoDownloadManager.getInstance().download(video, context);
    }

    /**
     * Three exclusive states: downloaded shows the downloaded text, status 1 the downloading text,
     * anything else the download button.
     */
    private void bindDownloadState(VideoViewHolder holder, Video video) {
        // isDownloaded is checked before video_status, so a finished download shows as downloaded
        // whatever its status field holds.
        if (VideoRepository.isDownloaded(video.vid)) {
            holder.downloadLayout.setVisibility(View.GONE);
            holder.downloadingView.setVisibility(View.GONE);
            holder.downloadedView.setVisibility(View.VISIBLE);
        } else if (video.video_status == DownloadVideoService.STATUS_DOWNLOADING) {
            holder.downloadLayout.setVisibility(View.GONE);
            holder.downloadedView.setVisibility(View.GONE);
            holder.downloadingView.setVisibility(View.VISIBLE);
        } else {
            holder.downloadLayout.setVisibility(View.VISIBLE);
            holder.downloadedView.setVisibility(View.GONE);
            holder.downloadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Collected rows show the collected text and others show the collect button. It is protected
     * so subclasses can reuse it.
     */
    protected void bindCollectState(VideoViewHolder holder, Video video) {
        if (VideoRepository.isCollected(video.vid)) {

            holder.collectedView.setVisibility(View.VISIBLE);
            holder.collectLayout.setVisibility(View.GONE);
        } else {

            holder.collectedView.setVisibility(View.GONE);
            holder.collectLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Filled once per inflated row and stored as that row's tag, so rebinding skips the
     * findViewById lookups.
     */
    private class VideoViewHolder {
        public ImageView picView;
        public TextView titleView;
        public TextView authorView;
        public RelativeLayout downloadLayout;
        public RelativeLayout collectLayout;
        public TextView downloadedView;
        public TextView downloadingView;
        public TextView collectedView;
        public FrameLayout downloadButton;
        public TextView recommendCountView;
        public ImageView updatePicView;
        public FrameLayout collectItem;
    }

}
