/*
 * Binds a list of videos to rows that show a thumbnail, title and author, collect and download
 * state, a download progress overlay and an optional delete button, and handles taps on those
 * parts. getView tags each clickable view with its Video, so the single onClick can recover the
 * video and branch on the view's id. Collect state is read from the repository; download state
 * comes from the repository first and then from the video's status field. Callers switch delete
 * mode with setDeleteButtonVisibility and receive delete taps through OnDeleteListener;
 * deleteVideo drops a row from the list.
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

public class DownloadingVideoAdapter extends BaseListAdapter<Video> implements View.OnClickListener, AppConstants {

    /**
     * Delete mode flag, kept as a View visibility constant; it starts as GONE, so rows open
     * without delete buttons. Every bind applies it, and VISIBLE also hides the progress overlay.
     */
    private int deleteButtonVisibility = View.GONE;
    /**
     * Receives delete taps; while it is null, tapping the delete button does nothing.
     */
    private OnDeleteListener deleteListener;

    /**
     * Shared image options with a placeholder drawable, built once per adapter and reused for
     * every row's thumbnail.
     */
    private DisplayImageOptions placeholderOptions = AppUtils.buildCachedOptions(R.drawable.placeholder2);

    public DownloadingVideoAdapter(Context context) {
        super(context);
    }

    /**
     * Rebinds every view a row shows on each call, because ListView hands back recycled rows that
     * still hold another video's state.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // A new row is inflated and its child views looked up once, then stored in the holder tag
        // so recycled rows skip the lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_my_downloading_video, viewGroup, false);
            ViewHolder holder = new ViewHolder();
            holder.picture = (ImageView) convertView.findViewById(R.id.item_video_pic);
            holder.itemContainer = (FrameLayout) convertView.findViewById(R.id.item_video);
            holder.title = (TextView) convertView.findViewById(R.id.item_video_title);
            holder.author = (TextView) convertView.findViewById(R.id.item_video_author);
            holder.collectButton = (RelativeLayout) convertView.findViewById(R.id.item_video_collect);
            holder.downloadButton = (RelativeLayout) convertView.findViewById(R.id.item_video_download);
            holder.downloadedLabel = (TextView) convertView.findViewById(R.id.item_video_downloaded);
            holder.downloadingLabel = (TextView) convertView.findViewById(R.id.item_video_downloading);
            holder.downloadButtonContainer = (FrameLayout) convertView.findViewById(R.id.item_video_download_btn);
            holder.downloadItem = (RelativeLayout) convertView.findViewById(R.id.item_video_download_item);
            holder.downloadItemPic = (ImageView) convertView.findViewById(R.id.item_video_download_item_pic);
            holder.downloadItemText = (TextView) convertView.findViewById(R.id.item_video_download_item_text);
            holder.deleteButton = (FrameLayout) convertView.findViewById(R.id.item_video_delete);
            holder.collectItem = (FrameLayout) convertView.findViewById(R.id.item_video_collect_item);
            holder.collectedLabel = (TextView) convertView.findViewById(R.id.item_video_collected);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();

        // A null entry in the list leaves the recycled row exactly as it was last bound.
        Video video = items.get(position);
        if (video != null) {
            ImageLoader.getInstance().displayImage(video.pic, holder.picture, placeholderOptions);
            holder.title.setText(video.video_name);
            holder.author.setText(Html.fromHtml(context.getString(R.string.video_list_author, video.type_name, video.author)));

            // Both state updates run on every bind, so a row recycled from a collected or
            // downloaded video is reset to match this one.
            updateCollectState(holder, video);
            updateDownloadState(holder, video);

            // Tags are set on every bind because a recycled row's views still carry the previous
            // video; onClick reads these tags to know which video was tapped.
            holder.downloadButtonContainer.setTag(video);
            holder.downloadButtonContainer.setOnClickListener(this);
            holder.collectItem.setTag(video);
            holder.itemContainer.setTag(video);
            holder.collectItem.setOnClickListener(this);
            holder.itemContainer.setOnClickListener(this);

            // Outside delete mode a started download shows its progress overlay; with progress 0
            // the overlay a recycled row may still show is hidden.
            if (video.videoProgress > 0 && deleteButtonVisibility != View.VISIBLE) {
                holder.downloadItem.setVisibility(View.VISIBLE);
                holder.downloadItemText.setText(video.videoProgress + "%");
                // At 100 the overlay is shown and then hidden at once, so a finished download
                // shows no overlay. For example, 45 shows "45%" and 100 shows nothing.
                if (video.videoProgress == 100) {
                    holder.downloadItem.setVisibility(View.GONE);
                }
            } else {
                holder.downloadItem.setVisibility(View.GONE);
            }

            holder.deleteButton.setTag(video);
            // The overlay is hidden again in delete mode, so the delete button is never covered,
            // whatever the progress branch above decided.
            holder.deleteButton.setVisibility(deleteButtonVisibility);
            if (deleteButtonVisibility == View.VISIBLE) {
                holder.downloadItem.setVisibility(View.GONE);
            }
            holder.deleteButton.setOnClickListener(this);
        }
        return convertView;
    }

    /**
     * One listener serves every tagged view in every row; an untagged view or a missing context
     * makes the tap a no-op.
     */
    @Override
    public void onClick(View view) {
        Video video = (Video) view.getTag();
        if (video != null && context != null) {
            switch (view.getId()) {
                // The tapped view is the collect container, so the lookups search only its own
                // children. The labels are flipped in place without a redraw; the next bind
                // recomputes them from the repository.
                case R.id.item_video_collect_item:
                    RelativeLayout collectButton = (RelativeLayout) view.findViewById(R.id.item_video_collect);
                    TextView collectLabel = (TextView) view.findViewById(R.id.item_video_collected);
                    if (VideoRepository.isCollected(video.vid)) {
                        MobclickAgent.onEvent(context, "video_collect_cancel", "downloading");
                        VideoRepository.removeFromCollection(video.vid);
                        collectButton.setVisibility(View.VISIBLE);
                        collectLabel.setVisibility(View.GONE);
                    } else {
                        MobclickAgent.onEvent(context, "video_collect", "downloading");
                        VideoRepository.addToCollection(video);
                        collectLabel.setVisibility(View.VISIBLE);
                        collectButton.setVisibility(View.GONE);
                    }
                    break;
                // The adapter only reports the tap; the listener decides whether to remove
                // anything, for example by calling deleteVideo.
                case R.id.item_video_delete:
                    if (deleteListener != null) {
                        MobclickAgent.onEvent(context, "video_delete", "downloading");
                        deleteListener.onDelete(video);
                    }
                    break;
                // Download state is checked in the same order as updateDownloadState. An already
                // downloaded video makes the button unclickable and shows the downloaded label, a
                // video with downloading status only gets a toast, and any other status starts a
                // download and switches the row to the downloading label.
                case R.id.item_video_download_btn:
                    if (VideoRepository.isDownloaded(video.vid)) {
                        view.setClickable(false);
                        view.findViewById(R.id.item_video_downloaded).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.item_video_downloading).setVisibility(View.GONE);
                        view.findViewById(R.id.item_video_download).setVisibility(View.GONE);
                    } else if (video.video_status == DownloadVideoService.STATUS_DOWNLOADING) {
                        Toast.makeText(context, context.getString(R.string.video_downloading_prompt), Toast.LENGTH_SHORT).show();
                    } else {
                        downloadVideo(video);
                        Toast.makeText(context, context.getString(R.string.video_download_addtolist), Toast.LENGTH_SHORT).show();

                        view.findViewById(R.id.item_video_downloaded).setVisibility(View.GONE);
                        view.findViewById(R.id.item_video_downloading).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.item_video_download).setVisibility(View.GONE);
                    }
                    break;
                // Tapping the row body starts playback, whatever the video's download state.
                case R.id.item_video:
                    MobclickAgent.onEvent(context, "video_play", "downloading");
                    AppUtils.startPlayer(context, video);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Fills in the download URL, status and download flag on the same Video object before handing
     * it to the download manager, so the manager receives it already prepared.
     */
    private void downloadVideo(Video video) {
        video.downLoadUrl = VideoApi.getInstance().buildPlayUrl(context, video.vid, AppConfig.downUrl);
        video.video_status = DownloadVideoService.STATUS_NOT_DOWNLOADED;
        video.function_download = AppConstants.FLAG_ENABLED;
        VideoDownloadManager.getInstance().download(video, context);
    }

    /**
     * Exactly one of the three views is left visible. The downloaded check takes precedence over
     * status 1.
     */
    private void updateDownloadState(ViewHolder holder, Video video) {
        if (VideoRepository.isDownloaded(video.vid)) {
            holder.downloadButton.setVisibility(View.GONE);
            holder.downloadingLabel.setVisibility(View.GONE);
            holder.downloadedLabel.setVisibility(View.VISIBLE);
        } else if (video.video_status == DownloadVideoService.STATUS_DOWNLOADING) {
            holder.downloadButton.setVisibility(View.GONE);
            holder.downloadedLabel.setVisibility(View.GONE);
            holder.downloadingLabel.setVisibility(View.VISIBLE);
        } else {
            holder.downloadButton.setVisibility(View.VISIBLE);
            holder.downloadedLabel.setVisibility(View.GONE);
            holder.downloadingLabel.setVisibility(View.GONE);
        }
    }

    /**
     * The collected label and the collect button are always set opposite to each other, so exactly
     * one of them shows.
     */
    protected void updateCollectState(ViewHolder holder, Video video) {
        if (VideoRepository.isCollected(video.vid)) {
            holder.collectedLabel.setVisibility(View.VISIBLE);
            holder.collectButton.setVisibility(View.GONE);
        } else {
            holder.collectedLabel.setVisibility(View.GONE);
            holder.collectButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Caches one row's child views, stored as the row's tag in getView.
     */
    private class ViewHolder {
        public ImageView picture;
        public TextView title;
        public TextView author;
        public RelativeLayout collectButton;
        public RelativeLayout downloadButton;
        public TextView downloadedLabel;
        public TextView downloadingLabel;
        public FrameLayout downloadButtonContainer;
        public FrameLayout itemContainer;
        public RelativeLayout downloadItem;
        public ImageView downloadItemPic;
        public TextView downloadItemText;
        public FrameLayout deleteButton;
        public FrameLayout collectItem;
        public TextView collectedLabel;
    }

    /**
     * Implemented by the owner of the list to act on a delete tap for the given video.
     */
    public interface OnDeleteListener {
        public void onDelete(Video video);
    }

    /**
     * Removes the first entry equal to the video and redraws through removeItem; nothing happens
     * if the list is null.
     */
    public void deleteVideo(Video video) {
        removeItem(video);
    }

    /**
     * Redraws all rows, so every visible row applies the new mode at once. Entering VISIBLE also
     * hides the progress overlays.
     */
    public void setDeleteButtonVisibility(int visibility) {
        this.deleteButtonVisibility = visibility;
        notifyDataSetChanged();
    }

    public int getDeleteButtonVisibility() {
        return this.deleteButtonVisibility;
    }

    /**
     * Passing null turns off delete handling; onClick then ignores delete taps.
     */
    public void setOnDeleteListener(OnDeleteListener listener) {
        this.deleteListener = listener;
    }
}
