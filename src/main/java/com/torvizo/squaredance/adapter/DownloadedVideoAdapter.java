/*
 * Adapter for the downloaded-videos list. getView inflates each row once and caches its views in a
 * DownloadViewHolder. On every bind it sets the image, title, author, collect state and download
 * state, tags each clickable view with its Video, and sends clicks to onClick. onClick tells the
 * views apart by id: the row plays the video, delete hands the video to OnDeleteListener, the
 * download button follows bindDownloadState's order, and the collect item toggles collection
 * directly. deleteVisibility is shared by all rows and changed through setDeleteVisibility, which
 * rebinds the list.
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

public class DownloadedVideoAdapter extends BaseListAdapter<Video> implements View.OnClickListener,
        AppConstants {

    /**
     * Built once with placeholder2 and reused for every row's image load.
     */
    private DisplayImageOptions displayOptions;
    /**
     * Applied to every row's delete button on each bind. It stays GONE until setDeleteVisibility
     * changes it.
     */
    private int deleteVisibility= View.GONE;
    /**
     * While this is null, delete taps do nothing, and no analytics event is logged either.
     */
    private OnDeleteListener deleteListener;

    public DownloadedVideoAdapter(Context context) {
        super(context);
        displayOptions = AppUtils.buildCachedOptions(R.drawable.placeholder2);
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        // view is null only when no recycled row is offered. A recycled row already carries its
        // holder as its tag.
        if (view == null) {
            view = inflater.inflate(R.layout.item_my_download_video, parent, false);
            DownloadViewHolder holder = new DownloadViewHolder();
            holder.picView = (ImageView) view.findViewById(R.id.item_video_pic);
            holder.itemLayout = (FrameLayout) view.findViewById(R.id.item_video);
            holder.titleView = (TextView) view.findViewById(R.id.item_video_title);
            holder.authorView = (TextView) view.findViewById(R.id.item_video_author);
            holder.collectLayout = (RelativeLayout) view.findViewById(R.id.item_video_collect);
            holder.downloadLayout = (RelativeLayout) view.findViewById(R.id.item_video_download);
            holder.downloadedView = (TextView) view.findViewById(R.id.item_video_downloaded);
            holder.downloadingView = (TextView) view.findViewById(R.id.item_video_downloading);
            holder.downloadButton = (FrameLayout) view.findViewById(R.id.item_video_download_btn);
            holder.deleteButton = (FrameLayout) view.findViewById(R.id.item_video_delete);
            holder.collectItem = (FrameLayout) view.findViewById(R.id.item_video_collect_item);
            holder.collectedView = (TextView)view.findViewById(R.id.item_video_collected);
            view.setTag(holder);

        }
        DownloadViewHolder holder = (DownloadViewHolder) view.getTag();
        // A null entry skips all binding, so a recycled row keeps the content it showed before.
        Video item = items.get(i);

        if(item != null) {
            ImageLoader.getInstance().displayImage(item.pic, holder.picView,displayOptions);
            holder.titleView.setText(item.video_name);
            holder.authorView.setText(Html.fromHtml(context.getString(R.string.video_list_author,
                    item.type_name, item.author)));
            bindCollectState(holder, item);
            bindDownloadState(holder, item);
            // onClick reads the Video back from the tapped view's tag, not from a position, so
            // each clickable view gets the item as its tag.
            holder.downloadButton.setTag(item);
            holder.downloadButton.setOnClickListener(this);
            holder.collectItem.setTag(item);
            holder.itemLayout.setTag(item);
            holder.deleteButton.setTag(item);

            // Set on every bind so that recycled rows follow the current adapter-wide setting.
            holder.deleteButton.setVisibility(deleteVisibility);

            holder.deleteButton.setOnClickListener(this);
            holder.collectItem.setOnClickListener(this);
            holder.itemLayout.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        // All four click targets share this handler. The tag set in getView gives the video, and
        // the view id gives the action.
        Video video = (Video) view.getTag();
        if (video == null || context == null) {
            return;
        }
        switch (view.getId()) {
            // Plays the video and logs the play with the label "downloaded".
            case R.id.item_video:
            MobclickAgent.onEvent(context, "video_play", "downloaded");
                AppUtils.startPlayer(context, video);
                break;
            case R.id.item_video_delete:
                // The row is not removed here. deleteVideo does that when the listener calls it.
                if (deleteListener != null) {
                    MobclickAgent.onEvent(context, "video_delete", "downloaded");
                    deleteListener.onDelete(video);
                }
                break;
            case R.id.item_video_download_btn:
                // Same precedence as bindDownloadState: downloaded, then status 1, then queue.
                if (VideoRepository.isDownloaded(video.vid)) {
                    // findViewById searches only inside the tapped button frame. The button stays
                    // unclickable until the next bind, because setOnClickListener makes it
                    // clickable again.
                    view.setClickable(false);
                    view.findViewById(R.id.item_video_downloaded).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.item_video_downloading).setVisibility(View.GONE);
                    view.findViewById(R.id.item_video_download).setVisibility(View.GONE);
                } else if (video.video_status == DownloadVideoService.STATUS_DOWNLOADING) {
                    // The download is already running, so only a prompt is shown and nothing is
                    // queued.
                    Toast.makeText(context, context.getString(R.string.video_downloading_prompt), Toast.LENGTH_SHORT).show();
                } else{
                    // The downloading text shown here is local to this view, and the next getView
                    // works the state out again. Unlike VideoListAdapter, no video_download event
                    // is logged.
                    queueDownload(video);
                    Toast.makeText(context, context.getString(R.string.video_download_addtolist), Toast.LENGTH_SHORT).show();
                    view.findViewById(R.id.item_video_downloaded).setVisibility(View.GONE);
                    view.findViewById(R.id.item_video_downloading).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.item_video_download).setVisibility(View.GONE);
                }
                break;
            case R.id.item_video_collect_item:
                // Both views are looked up inside the tapped collect frame. If either one is
                // missing, neither branch runs and no event is logged.
                RelativeLayout collectLayout = (RelativeLayout)view.findViewById(R.id.item_video_collect);
                TextView collectedView = (TextView)view.findViewById(R.id.item_video_collected);
                // The stored collected state decides which way to toggle, and the views are
                // switched here directly rather than by rebinding the row.
                if (VideoRepository.isCollected(video.vid) && collectedView != null
                        && collectLayout != null) {
                    MobclickAgent.onEvent(context, "video_collect_cancel", "downloaded");
                    VideoRepository.removeFromCollection(video.vid);
                    collectLayout.setVisibility(View.VISIBLE);
                    collectedView.setVisibility(View.GONE);
                } else if (collectedView != null && collectLayout != null) {
                    MobclickAgent.onEvent(context, "video_collect", "downloaded");
                    VideoRepository.addToCollection(video);
                    collectedView.setVisibility(View.VISIBLE);
                    collectLayout.setVisibility(View.GONE);

                }

                break;
        }
    }

    /**
     * Cancels the download by vid, then removes this Video from the list through
     * BaseListAdapter.removeItem.
     */
    public void deleteVideo(Video video) {
        VideoRepository.cancelDownload(video.vid, context);
        removeItem(video);
    }

    /**
     * Unlike VideoListAdapter.addToDownload, this sets video_status to 2; on a later bind, status
     * 2 falls into the default branch of bindDownloadState unless the vid is reported downloaded.
     */
    private void queueDownload(Video video) {
        // The download URL is rebuilt from the vid and AppConfig.downUrl on every call,
        // overwriting any earlier value.
        video.downLoadUrl = VideoApi.getInstance().buildPlayUrl(context, video.vid, AppConfig.downUrl);
        video.video_status = DownloadVideoService.STATUS_NOT_DOWNLOADED;
        video.function_download = AppConstants.FLAG_ENABLED;
        // The manager receives this same Video object with the fields set above.
        VideoDownloadManager.getInstance().download(video, context);
    }

    /**
     * Three exclusive states: downloaded shows the downloaded text, status 1 the downloading text,
     * anything else the download button.
     */
    private void bindDownloadState(DownloadViewHolder holder, Video video) {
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
     * Collected rows show the collected text and others show the collect button. The collect
     * branch of onClick applies the same rule by hand.
     */
    protected void bindCollectState(DownloadViewHolder holder, Video video) {
        if (VideoRepository.isCollected(video.vid)) {
            holder.collectedView.setVisibility(View.VISIBLE);
            holder.collectLayout.setVisibility(View.GONE);
        } else {
            holder.collectedView.setVisibility(View.GONE);
            holder.collectLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Changes the delete button for all rows, and notifyDataSetChanged makes the visible rows
     * rebind with the new value.
     */
    public void setDeleteVisibility(int visibility) {
        deleteVisibility = visibility;
        notifyDataSetChanged();
    }
    public int getDeleteVisibility() {
        return deleteVisibility;
    }

    public void setDeleteListener(OnDeleteListener listener) {
        deleteListener = listener;
    }
    /**
     * Receives the tapped row's Video after the adapter has logged the video_delete event.
     */
    public interface OnDeleteListener {
        public void onDelete(Video video);
    }

    /**
     * Filled once per inflated row and stored as that row's tag, so rebinding skips the
     * findViewById lookups.
     */
    private class DownloadViewHolder {
        public ImageView picView;
        public TextView titleView;
        public TextView authorView;
        public FrameLayout itemLayout;
        public RelativeLayout downloadLayout;
        public RelativeLayout collectLayout;
        public FrameLayout collectItem;
        public TextView downloadedView;
        public TextView downloadingView;
        public FrameLayout downloadButton;
        public FrameLayout deleteButton;
        public TextView collectedView;
    }
}
