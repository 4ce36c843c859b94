/*
 * Process-wide entry point for video downloads. start launches and binds DownloadVideoService, and
 * the connection then fills in service and bound. download copies a Video and, only when it is not
 * yet downloaded, asks the service to fetch its downLoadUrl; VideoUrlResponseHandler turns that
 * response into the real file download. markFailed is the shared failure path for that lookup, and
 * the path helpers map a vid to files under "downloadedVideo".
 */
package com.torvizo.squaredance.downloadvideo;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.StatFs;
import android.widget.Toast;

import com.torvizo.squaredance.R;
import com.torvizo.squaredance.AppConstants;
import com.torvizo.squaredance.db.Video;
import com.torvizo.squaredance.bus.BusProvider;
import com.torvizo.squaredance.util.StorageHelper;

import java.io.File;

public class VideoDownloadManager implements AppConstants {

    private static VideoDownloadManager instance;
    /**
     * Null until the service connection fires; download does nothing before then.
     */
    DownloadVideoService service;
    boolean bound;
    private ServiceConnection connection = new DownloadServiceConnection(this);

    public interface DownloadListener {
        void onReset();

        void onProgress(int progress, Video video, boolean progressEnabled);

        void onStart(Video video);

        void onSuccess(File file, Video video);

        void onFailure(Video video);
    }

    private VideoDownloadManager() {
    }

    public static VideoDownloadManager getInstance() {
        if (instance == null) {
            synchronized (VideoDownloadManager.class) {
                if (instance == null) {
                    instance = new VideoDownloadManager();
                }
            }
        }
        return instance;
    }

    public void start(Context context) {
        final Intent intent = new Intent(context, DownloadVideoService.class);
        context.startService(intent);
        // The service is started even when already bound, so it keeps running after unbinding;
        // binding is skipped while bound is set.
        if (!bound) {
            try {
                context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
            }
        }
    }

    public void stop(Context context) {
        if (bound && context != null) {
            try {
                context.unbindService(connection);
                bound = false;
            } catch (Exception e) {
            }
        }
    }

    public String getVideoPath(String vid, Context context) {
        final File targetFile = StorageHelper.getDownloadFile("downloadedVideo", vid + ".mp4", context);
        // Returns an empty string when the storage helper gives no file or the file does not exist
        // yet.
        return targetFile != null && targetFile.exists() ? targetFile.getAbsolutePath() : "";
    }

    public String getTempPath(String vid, Context context) {
        final File targetFile = StorageHelper.getDownloadFile("downloadedVideo", vid + ".temp", context);
        return targetFile != null && targetFile.exists() ? targetFile.getAbsolutePath() : "";
    }

    public long getAvailableSpace(File path) {
        StatFs statFs = new StatFs(path.getAbsolutePath());
        long blockSize = statFs.getBlockSize();
        long availableBlocks = statFs.getAvailableBlocks();
        // Free bytes for this process: 1,000 available blocks of 4,096 bytes give 4,096,000.
        return availableBlocks * blockSize;
    }

    public void download(Video video, Context context) {
        // Works on a copy, so the caller's Video keeps its status; fields the constructor skips,
        // such as date and videoProgress, are not carried over.
        final Video v = new Video(video.video_name, video.vid, video.video_recommendCount, video.author, video.type_name, video.pic, video.video_duration, video.video_status, video.function_collection, video.function_download, video.function_history, video.downLoadUrl);
        // Any status other than not downloaded is ignored, so a video that is downloading,
        // downloaded or failed is not restarted here.
        switch (v.video_status) {
            case DownloadVideoService.STATUS_NOT_DOWNLOADED:
                v.video_status = DownloadVideoService.STATUS_DOWNLOADING;
                if (service != null) {
                    service.request(v.downLoadUrl, new VideoUrlResponseHandler(this, v, context));
                }
                break;
        }
    }

    void markFailed(Video video) {
        if (service != null) {
            Toast.makeText(service, service.getString(R.string.failed_to_get_downloadUrl), Toast.LENGTH_SHORT).show();
        }
        video.video_status = DownloadVideoService.STATUS_FAILED;
        BusProvider.getBus().post(video);
    }
}
