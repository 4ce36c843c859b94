/*
 * Handles the response to the download URL lookup: it replaces the video's downLoadUrl with the
 * first data entry of the JSON reply and hands the video to the service for the file download. An
 * unparsable reply, an empty URL or a request failure all end in markFailed.
 */
package com.torvizo.squaredance.downloadvideo;

import android.content.Context;
import android.text.TextUtils;

import com.torvizo.squaredance.activity.MyDownloadActivity;
import com.torvizo.squaredance.dialog.DownloadHintWindow;
import com.torvizo.squaredance.db.Video;
import com.torvizo.squaredance.api.JsonParser;
import com.torvizo.squaredance.util.StringUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import org.apache.http.Header;
import org.json.JSONObject;

class VideoUrlResponseHandler extends AsyncHttpResponseHandler {
    final VideoDownloadManager manager;
    final Video video;
    final Context context;

    VideoUrlResponseHandler(VideoDownloadManager manager, Video video, Context context) {
        super();
        this.manager = manager;
        this.video = video;
        this.context = context;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        final JSONObject response = JsonParser.parseJsonObject(responseBody);
        if (response != null) {
            video.downLoadUrl = JsonParser.parseFirstData(response);
            // With a URL but no bound service, neither branch runs and the video stays in the
            // downloading status.
            if (manager.service != null && !StringUtils
                    .isEmptyOrNull(video.downLoadUrl)) {
                manager.service.downloadVideo(video);
                // The hint is skipped on MyDownloadActivity and when there is no context.
                if (context != null && !(context instanceof MyDownloadActivity)) {
                    //显示下载管理气泡
                    new DownloadHintWindow(context).show();
                }
            } else if (TextUtils.isEmpty(video.downLoadUrl)) {
                manager.markFailed(video);
            }
        } else {
            manager.markFailed(video);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
            Throwable error) {
        manager.markFailed(video);
    }
}
