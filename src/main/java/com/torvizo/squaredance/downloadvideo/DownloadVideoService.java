/*
 * Android service that runs video downloads on one shared HTTP client and relays their state to
 * the app. Clients bind through LocalBinder, and bindCount tracks them; DownloadFileHandler stops
 * the service when the last download ends with no client bound. The handler that forwards state
 * messages to the event bus exists only between a start call, which creates it, and an unbind,
 * which clears it. downloadVideo records the video as active, loads the preferences that
 * DownloadFileHandler later reads and writes, and starts fetching into a temp file.
 */
package com.torvizo.squaredance.downloadvideo;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.torvizo.squaredance.AppConstants;
import com.torvizo.squaredance.bus.BusProvider;
import com.torvizo.squaredance.db.Video;
import com.torvizo.squaredance.util.StorageHelper;

import java.io.File;
import java.util.HashMap;

public class DownloadVideoService extends Service implements AppConstants {

    /**
     * Static, so every instance and request share one client; each request method resets its
     * 20-second timeout and redirect settings before use.
     */
    private static AsyncHttpClient httpClient = new AsyncHttpClient();
    public static final int STATUS_DOWNLOADED = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_NOT_DOWNLOADED = 2;
    public static final int STATUS_FAILED = 3;
    private final IBinder binder = new LocalBinder();
    private Handler handler;
    VideoDownloadManager.DownloadListener listener;
    SharedPreferences preferences;
    int bindCount = 0;
    /**
     * Active downloads keyed by vid and mapped to the video name; DownloadFileHandler.onFinish
     * removes an entry.
     */
    HashMap<String, String> downloadingVideos = new HashMap<String, String>();

    public void setListener(VideoDownloadManager.DownloadListener listener) {
        this.listener = listener;
    }

    public class LocalBinder extends Binder {
        public DownloadVideoService getService() {
            return DownloadVideoService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        bindCount++;
        return binder;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        resetHandler();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        releaseHandler();
        bindCount--;
        return super.onUnbind(intent);
    }

    public void resetHandler() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        handler = new ServiceHandler();
    }

    public void releaseHandler() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public void request(String url, AsyncHttpResponseHandler handler) {
        if (httpClient != null) {
            httpClient.setTimeout(20000);
            httpClient.setEnableRedirects(true, true);
            httpClient.get(url, handler);
        }
    }

    public void downloadFile(String url, FileAsyncHttpResponseHandler handler) {
        if (httpClient != null) {
            httpClient.setTimeout(20000);
            httpClient.setEnableRedirects(true, true);
            httpClient.get(url, handler);
        }
    }

    public void requestWithParams(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        if (httpClient != null) {
            httpClient.setTimeout(20000);
            httpClient.setEnableRedirects(true, true);
            httpClient.get(url, params, handler);
        }
    }

    public Handler getHandler() {
        return handler;
    }

    public void downloadVideo(Video video) {
        String fileName = video.video_name;
        String downloadUrl = video.downLoadUrl;
        String vid = video.vid;
        this.downloadingVideos.put(vid, fileName);
        // Both files are named from the vid, so the temp file can be renamed to the .mp4 name on
        // success.
        final File tempFile = StorageHelper.getDownloadFile("downloadedVideo", vid + ".temp", this);
        final File targetFile = StorageHelper.getDownloadFile("downloadedVideo", vid + ".mp4", this);
        // Must be set before the handler is created, since DownloadFileHandler reads and writes
        // fileSpace through this field.
        this.preferences = getSharedPreferences("config", MODE_PRIVATE);
        final long availableSpace = this.preferences.getLong("fileSpace", 0);
        this.downloadFile(downloadUrl, new DownloadFileHandler(this, tempFile, video, targetFile, availableSpace, vid));
    }

    private class ServiceHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // download state changed
                case 10:
                    final Video video = (Video) msg.obj;
                    BusProvider.getBus().post(video);
                    break;
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
}
