/*
 * Receives the HTTP callbacks for one video download into a temporary file, renames that file to
 * the final one on success and forwards each event to the service's listener. It also keeps the
 * shared "fileSpace" preference in kibibytes: the first progress call subtracts the file's size
 * and a failure adds it back. When it finishes, it removes the video from the service's active map
 * and stops the service once no download and no bound client remain.
 */
package com.torvizo.squaredance.downloadvideo;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.torvizo.squaredance.db.Video;

import java.io.File;

import org.apache.http.Header;

class DownloadFileHandler extends FileAsyncHttpResponseHandler {
    final DownloadVideoService service;
    final Video video;
    final File targetFile;
    /**
     * Value of "fileSpace" when the download began, compared against the total size in KiB.
     */
    final long availableSpace;
    final String vid;
    int lastPercent = 0;
    boolean progressEnabled = true;
    boolean firstProgress = true;
    /**
     * Total size in KiB recorded on the first progress call, so a failure can return exactly what
     * was reserved.
     */
    int fileSize = 0;

    DownloadFileHandler(DownloadVideoService service, File file, Video video, File targetFile, long availableSpace, String vid) {
        super(file);
        this.service = service;
        this.video = video;
        this.targetFile = targetFile;
        this.availableSpace = availableSpace;
        this.vid = vid;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
        if (file.exists()) {
            file.delete();
        }
        final VideoDownloadManager.DownloadListener listener = service.listener;
        if (listener != null) {
            listener.onFailure(video);
        }
        long fileSpace = service.preferences.getLong("fileSpace", 0);
        fileSpace += fileSize;
        service.preferences.edit().putLong("fileSpace", fileSpace).apply();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, File file) {
        // The listener gets this handler's File object, which still names the temp path after the
        // rename.
        file.renameTo(targetFile);
        if (service.listener != null) {
            service.listener.onSuccess(file, video);
        }
    }

    @Override
    public void onStart() {
        if (service.listener != null) {
            service.listener.onStart(video);
        }
    }

    @Override
    public void onProgress(int bytesWritten, int totalSize) {
        super.onProgress(bytesWritten, totalSize);
        if (totalSize / 1024 >= availableSpace) {
            progressEnabled = false;
        }
        // Works in 1024-byte units: 5,242,880 of 10,485,760 bytes gives 5120 / 10240, so progress
        // is 50. A size under 1 KiB or unknown (-1) gives 0.
        final int currentSize = bytesWritten / 1024;
        final int total = totalSize / 1024;
        final int progress = total > 0 ? currentSize * 100 / total : 0;
        // Reports only when progress has grown by more than 10 points, or while the last report
        // was 0: after reporting 12, the next report comes at 23.
        if (progress - lastPercent > 10 || lastPercent == 0) {
            if (service.listener != null) {
                service.listener.onProgress(progress, video, progressEnabled);
            }
            lastPercent = progress;
        }
        if (firstProgress) {
            fileSize = total;
            service.preferences.edit().putLong("fileSpace", service.preferences.getLong("fileSpace", 0) - total).apply();
            firstProgress = false;
        }
    }

    @Override
    public void onFinish() {
        if (service.downloadingVideos.containsKey(vid)) {
            service.downloadingVideos.remove(vid);
            if (service.downloadingVideos.size() == 0 && service.bindCount == 0) {
                service.stopSelf();
            }
        }
        if (service.listener != null) {
            service.listener.onReset();
        }
    }
}
