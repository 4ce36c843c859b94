/*
 * Turns download events from DownloadFileHandler into status changes on the Video and sends each
 * changed Video to the service's handler as message 10, which the service posts on the event bus.
 * Apart from onReset, each callback also calls VideoRepository.removeDownload. Nothing is sent
 * while the service has no handler, which is the case after an unbind has released it.
 */
package com.torvizo.squaredance.downloadvideo;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.torvizo.squaredance.R;
import com.torvizo.squaredance.db.Video;
import com.torvizo.squaredance.util.VideoRepository;

import java.io.File;

class DownloadServiceListener implements VideoDownloadManager.DownloadListener {
    final DownloadServiceConnection connection;
    /**
     * Set to true in the constructor and not changed here, so every failure shows a toast.
     */
    boolean showToast;

    DownloadServiceListener(DownloadServiceConnection connection) {
        this.connection = connection;
        this.showToast = true;
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onProgress(int progress, Video video, boolean progressEnabled) {
        // A video deleted while downloading is reset to not downloaded with progress 0 instead of
        // advancing.
        if (!VideoRepository.isDeleted(video.vid)) {
            video.videoProgress = progress;
            video.video_status = DownloadVideoService.STATUS_DOWNLOADING;
        } else {
            VideoRepository.removeDownload(video, connection.manager.service);
            video.videoProgress = 0;
            video.video_status = DownloadVideoService.STATUS_NOT_DOWNLOADED;
        }
        Handler handler = connection.manager.service.getHandler();
        if (handler != null) {
            Message message = Message.obtain();
            // download state changed
            message.what = 10;
            message.obj = video;
            handler.sendMessage(message);
        }
    }

    @Override
    public void onStart(Video video) {
        video.video_status = DownloadVideoService.STATUS_DOWNLOADING;
        // A restarted download first clears any deleted mark for this vid, so later progress calls
        // are not treated as deleted.
        VideoRepository.restoreVideo(video.vid);
        VideoRepository.removeDownload(video, connection.manager.service);
        Handler handler = connection.manager.service.getHandler();
        if (handler != null) {
            Message message = Message.obtain();
            message.what = 10;
            message.obj = video;
            handler.sendMessage(message);
        }
    }

    @Override
    public void onSuccess(File file, Video video) {
        // The status is changed in place on the copy made by VideoDownloadManager.download, not on
        // the caller's Video.
        video.video_status = DownloadVideoService.STATUS_DOWNLOADED;
        VideoRepository.removeDownload(video, connection.manager.service);
        Handler handler = connection.manager.service.getHandler();
        if (handler != null) {
            Message message = Message.obtain();
            message.what = 10;
            message.obj = video;
            handler.sendMessage(message);
        }
    }

    @Override
    public void onFailure(Video video) {
        if (showToast) {
            // Shows the downloadvideofailure string, formatted with the video name, in the
            // service's context.
            Toast.makeText(connection.manager.service, connection.manager.service.getResources().getString(R.string.downloadvideofailure, video.video_name), Toast.LENGTH_LONG).show();
        }
        video.videoProgress = 0;
        video.video_status = DownloadVideoService.STATUS_FAILED;
        VideoRepository.removeDownload(video, connection.manager.service);
        Handler handler = connection.manager.service.getHandler();
        if (handler != null) {
            Message message = Message.obtain();
            message.what = 10;
            message.obj = video;
            handler.sendMessage(message);
        }
    }
}
