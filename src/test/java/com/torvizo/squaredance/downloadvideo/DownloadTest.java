/*
 * Runs VideoDownloadManager and DownloadVideoService against the test server: one full download,
 * two kinds of failure, and DownloadFileHandler's progress thresholds. The test instance
 * subscribes itself to the Otto bus and collects every posted status and the last posted Video.
 * bound must run before a download so that no post is missed, and the After method unregisters
 * again. Download hints are looked for among the window manager's views.
 */
package com.torvizo.squaredance.downloadvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.squareup.otto.Subscribe;
import com.torvizo.squaredance.AppTestBase;
import com.torvizo.squaredance.R;
import com.torvizo.squaredance.activity.MyDownloadActivity;
import com.torvizo.squaredance.api.AppConfig;
import com.torvizo.squaredance.api.VideoApi;
import com.torvizo.squaredance.bus.BusProvider;
import com.torvizo.squaredance.db.Video;
import com.torvizo.squaredance.util.StorageHelper;
import com.torvizo.squaredance.util.VideoRepository;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class DownloadTest extends AppTestBase {
    private final List<Integer> posted = new ArrayList<>();
    private Video last;

    /**
     * Keeps every status in post order, along with the last Video object posted.
     */
    @Subscribe
    public void onStatus(Video v) {
        posted.add(v.video_status);
        last = v;
    }

    @After
    public void unregister() {
        // Otto throws IllegalArgumentException when unregistering an object it never registered,
        // as happens in the test that never calls bound.
        try {
            BusProvider.getBus().unregister(this);
        } catch (IllegalArgumentException notRegistered) {
        }
    }

    private VideoDownloadManager bound() {
        // Registered before starting so the first posted status is caught; the wait then holds
        // until the manager's service field is set.
        BusProvider.getBus().register(this);
        VideoDownloadManager m = VideoDownloadManager.getInstance();
        m.start(app);
        waitUntil(() -> m.service != null);
        return m;
    }

    private Video video(String vid) {
        // The download URL is built from the vid and the current downUrl.
        return new Video("Video " + vid, vid, "1", "a", "t", "", "01:00", 2, 0, 1, 0,
                VideoApi.getInstance().buildPlayUrl(app, vid, AppConfig.downUrl));
    }

    private static File file(String name, Context c) {
        return StorageHelper.getDownloadFile("downloadedVideo", name, c);
    }

    private static List<View> hints() {
        // Collects every window manager view that contains the download hint text, so the count
        // shows how many hints are on screen.
        WindowManager wm = (WindowManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<View> found = new ArrayList<>();
        for (View v : ((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews()) {
            if (v.findViewById(R.id.dialog_download_txt) != null) {
                found.add(v);
            }
        }
        return found;
    }

    @Test
    public void downloadsTheFileReportsStatusAndShowsTheHint() {
        // Any screen the user starts a download from.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        bound().download(video("1007"), screen);
        waitUntil(() -> posted.contains(0));
        // Start, progress and the end are posted; each post carries the one Video, whose status
        // may have moved on by the time the bus delivers it.
        assertTrue(posted.size() >= 3);
        assertEquals("1007", last.vid);
        assertEquals(DownloadVideoService.STATUS_DOWNLOADED, last.video_status);
        assertEquals(100, last.videoProgress);
        // The saved file has the stub video's length, and no temp file remains.
        assertEquals(new File("stubs/data/video.mp4").length(), file("1007.mp4", app).length());
        assertFalse(file("1007.temp", app).exists());
        List<Video> done = VideoRepository.getDownloadedVideos(0, 10);
        assertEquals("1007", done.get(0).vid);
        assertEquals(DownloadVideoService.STATUS_DOWNLOADED, done.get(0).video_status);

        assertEquals(1, hints().size());
        // Clicking the hint opens MyDownloadActivity from the screen the download started on, and
        // three seconds later the hint has been removed.
        hints().get(0).findViewById(R.id.dialog_download_txt).performClick();
        assertEquals(MyDownloadActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(hints().isEmpty());
    }

    @Test
    public void marksFailures() {
        VideoDownloadManager m = bound();
        // This vid gets no download address, so the manager shows a toast and no hint.
        m.download(video("9999"), app);
        waitUntil(() -> posted.contains(3));
        assertEquals(app.getString(R.string.failed_to_get_downloadUrl), ShadowToast.getTextOfLatestToast());
        assertTrue(hints().isEmpty());

        // Cleared so the next wait needs a fresh post, not the one left by the first failure.
        posted.clear();
        Video missing = video("1008");
        missing.downLoadUrl = server.configUrl().replace("config?", "file/9999.mp4");
        // Calling the service directly skips the address lookup, so the download itself meets a
        // file the server lacks. The failure is stored, and neither the temp file nor the final
        // file is left.
        m.service.downloadVideo(missing);
        waitUntil(() -> posted.contains(3));
        assertEquals(app.getString(R.string.downloadvideofailure, "Video 1008"), ShadowToast.getTextOfLatestToast());
        List<Video> failed = VideoRepository.getFailedDownloads(0, 10);
        assertEquals("1008", failed.get(0).vid);
        assertEquals(DownloadVideoService.STATUS_FAILED, failed.get(0).video_status);
        assertFalse(file("1008.temp", app).exists());
        assertFalse(file("1008.mp4", app).exists());
    }

    @Test
    public void progressCountsKibAndReportsGainsOfMoreThanTenPoints() throws IOException {
        DownloadVideoService service = new DownloadVideoService();
        // The service is built with new rather than started, so its preferences field is assigned
        // by hand.
        service.preferences = app.getSharedPreferences("config", Context.MODE_PRIVATE);
        List<Integer> reported = new ArrayList<>();
        service.setListener(new VideoDownloadManager.DownloadListener() {
            public void onReset() {
            }

            public void onProgress(int progress, Video video, boolean enabled) {
                reported.add(progress);
            }

            public void onStart(Video video) {
            }

            public void onSuccess(File file, Video video) {
            }

            public void onFailure(Video video) {
            }
        });
        File temp = File.createTempFile("part", ".temp");
        DownloadFileHandler handler = new DownloadFileHandler(service, temp, new Video(), temp, Long.MAX_VALUE, "x");
        // 300 MiB: bytes * 100 would not fit in an int.
        int total = 300 << 20;
        // total is 314,572,800 bytes, and times 100 that is 31,457,280,000, past the int limit of
        // 2,147,483,647. total / 100 is exactly 3,145,728, so each call passes that many bytes per
        // percent.
        for (int percent : new int[] {5, 12, 16, 27, 30, 100}) {
            handler.onProgress(total / 100 * percent, total);
        }
        // 5 is reported first. 12 is only 7 past it and is skipped, while 16 is 11 past 5 and is
        // reported. 27 is 11 past 16, 30 is skipped, and 100 is reported.
        assertEquals(Arrays.asList(5, 16, 27, 100), reported);

        // A file under 1 KiB, and one of unknown length (-1), report 0 until they finish.
        reported.clear();
        new DownloadFileHandler(service, temp, new Video(), temp, Long.MAX_VALUE, "y").onProgress(500, 1000);
        new DownloadFileHandler(service, temp, new Video(), temp, Long.MAX_VALUE, "z").onProgress(4096, -1);
        assertEquals(Arrays.asList(0, 0), reported);
    }
}
