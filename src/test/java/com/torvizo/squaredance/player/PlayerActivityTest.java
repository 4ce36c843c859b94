/*
 * Drives PlayerActivity against the test server. It covers what gets played (a downloaded file
 * first, otherwise URLs fetched for the vid, switching to the next URL after a stall), the related
 * list, the recommend, collect and download buttons, full-screen switching, replay, and pausing on
 * screen off. open builds the intent with the extras the player reads and launches it. The
 * recommend tests read the server's count over HTTP to confirm that the recommendation reached it.
 */
package com.torvizo.squaredance.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.torvizo.squaredance.AppTestBase;
import com.torvizo.squaredance.R;
import com.torvizo.squaredance.activity.MainActivity;
import com.torvizo.squaredance.util.StorageHelper;
import com.torvizo.squaredance.util.VideoRepository;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

public class PlayerActivityTest extends AppTestBase {

    private ActivityController<PlayerActivity> open(String vid) {
        // video_pic is empty and video_status is 2 in every launch; only the vid varies between
        // tests.
        Intent intent = new Intent(app, PlayerActivity.class).putExtra("vid", vid).putExtra("video_name", "Video " + vid)
                .putExtra("video_recommendCount", "12").putExtra("video_pic", "").putExtra("author", "a")
                .putExtra("type_name", "t").putExtra("video_status", 2);
        return launch(PlayerActivity.class, intent);
    }

    private PlayerActivity play(String vid) {
        return open(vid).get();
    }

    private static String path(PlayerActivity a) {
        // Reads the path last given to the VideoView through its Robolectric shadow; a test below
        // waits for it to become non-null.
        return shadowOf(a.videoView).getVideoPath();
    }

    private static String text(PlayerActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void tap(PlayerActivity a, int id) {
        a.findViewById(id).performClick();
        // Idling the main looper after the click lets posted UI updates and toasts land before the
        // caller asserts.
        shadowOf(a.getMainLooper()).idle();
    }

    private int serverCount(String vid) throws Exception {
        // Builds the count URL by replacing config? with getrecommendnum?vid=<vid>, then reads
        // data.items[0].recommend_num from the JSON reply.
        try (InputStream in = new URL(server.configUrl().replace("config?", "getrecommendnum?vid=" + vid + ",")).openStream()) {
            return new org.json.JSONObject(new String(in.readAllBytes())).getJSONObject("data")
                    .getJSONArray("items").getJSONObject(0).getInt("recommend_num");
        }
    }

    private void waitForServerCount(String vid, int count) {
        waitUntil(() -> {
            try {
                return serverCount(vid) == count;
            } catch (Exception e) {
                // The exception is wrapped in an AssertionError because the lambda cannot throw
                // checked exceptions.
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void playsFetchedUrlsMovesOnAfterStallsAndListsRelated() {
        PlayerActivity a = play("1001");
        String file = server.configUrl().replace("config?", "file/1001.mp4");
        waitUntil(() -> file.equals(path(a)));
        waitUntil(() -> a.recommendList.getAdapter().getCount() > 0);
        assertEquals(4, a.recommendListAdapter.getCount());
        // The first related item is not the playing video itself.
        assertFalse("1001".equals(a.recommendListAdapter.getItems().get(0).vid));

        // After 15 seconds the player moves to the next URL, the ?mirror=1& variant, and shows a
        // toast; after a second 15 seconds with no URL left, it shows the parse error and
        // finishes.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        assertEquals(file + "?mirror=1&", path(a));
        assertEquals(a.getString(R.string.video_play_changeurl), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        assertEquals(a.getString(R.string.video_parse_error), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void playsTheDownloadedFileFirstThenFetchedUrlsOnError() throws Exception {
        // A 2048-byte file named <vid>.mp4 under downloadedVideo is enough for the player to play
        // it instead of fetching URLs.
        File file = StorageHelper.getDownloadFile("downloadedVideo", "1002.mp4", app);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[2048]);
        }
        PlayerActivity a = play("1002");
        assertEquals(file.getAbsolutePath(), path(a));
        // A local file that fails to play falls back to the fetched URLs.
        shadowOf(a.videoView).getOnErrorListener().onError(null, 1, 0);
        assertEquals(a.getString(R.string.local_play_error), ShadowToast.getTextOfLatestToast());
        waitUntil(() -> server.configUrl().replace("config?", "file/1002.mp4").equals(path(a)));
    }

    @Test
    public void recommendsOnceCollectsAndDownloads() throws Exception {
        PlayerActivity a = play("1003");
        int before = serverCount("1003");
        // The first tap raises the shown count from 12, set by open, to 13 and records the
        // recommendation locally; the server's count rises by one asynchronously, hence the wait.
        tap(a, R.id.mediacontroller_recommend);
        assertEquals("13", text(a, R.id.mediacontroller_recommendcount));
        assertEquals(a.getString(R.string.recommended), text(a, R.id.mediacontroller_recommend_text));
        assertTrue(VideoRepository.isRecommended("1003"));
        waitForServerCount("1003", before + 1);
        // A second tap leaves the count unchanged and only shows the already-recommended toast.
        tap(a, R.id.mediacontroller_recommend);
        assertEquals("13", text(a, R.id.mediacontroller_recommendcount));
        assertEquals(a.getString(R.string.toast_recommend), ShadowToast.getTextOfLatestToast());

        tap(a, R.id.mediacontroller_collect);
        assertEquals(a.getString(R.string.video_collected), text(a, R.id.mediacontroller_collect_text));
        assertTrue(VideoRepository.isCollected("1003"));
        // Collect toggles, so a second tap removes the video from the collection.
        tap(a, R.id.mediacontroller_collect);
        assertEquals(a.getString(R.string.video_collect), text(a, R.id.mediacontroller_collect_text));
        assertFalse(VideoRepository.isCollected("1003"));

        a.findViewById(R.id.mediacontroller_download).performClick();
        // performClick is used without idling, so the interim downloading label can be seen before
        // it changes to downloaded.
        assertEquals(a.getString(R.string.video_downloading), text(a, R.id.mediacontroller_download_text));
        waitUntil(() -> a.getString(R.string.video_downloaded).equals(text(a, R.id.mediacontroller_download_text)));
        assertTrue(VideoRepository.isDownloaded("1003"));
    }

    @Test
    public void recommendFromTheVideoBannerRecordsWithoutACount() throws Exception {
        MainActivity main = launch(MainActivity.class);
        ViewPager banners = main.findViewById(R.id.fragment_recmd_pic);
        waitUntil(() -> banners.getAdapter().getCount() == 3);
        clickBanner(banners, 2);
        // The banner's intent carries only vid, without video_recommendCount, so the shown number
        // stays as it was while the server still counts the recommendation.
        PlayerActivity a = launch(PlayerActivity.class, shadowOf(main).getNextStartedActivity()).get();
        int before = serverCount("1013");
        String shown = text(a, R.id.mediacontroller_recommendcount);
        tap(a, R.id.mediacontroller_recommend);
        assertEquals(shown, text(a, R.id.mediacontroller_recommendcount));
        assertTrue(VideoRepository.isRecommended("1013"));
        waitForServerCount("1013", before + 1);
        tap(a, R.id.mediacontroller_recommend);
        assertEquals(a.getString(R.string.toast_recommend), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fullScreenReplayAndScreenOffOn() {
        PlayerActivity a = play("1004");
        waitUntil(() -> path(a) != null);
        tap(a, R.id.activity_player_funllscreen);
        // Only the orientation request is checked here; the configuration change is delivered by
        // hand so that the activity switches its layout.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        Configuration landscape = new Configuration(a.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        a.onConfigurationChanged(landscape);
        // In landscape the second controller is shown and the first is hidden, and the button
        // reads cancel full.
        assertEquals(View.VISIBLE, a.findViewById(R.id.activity_player_controller2).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.activity_player_controller).getVisibility());
        assertEquals(a.getString(R.string.cancel_full), text(a, R.id.activity_player_funllscreen));

        ShadowVideoView video = shadowOf(a.videoView);
        // Seeking to 3000 before completion lets the replay check see the position reset to 0.
        a.videoView.seekTo(3000);
        video.getOnCompletionListener().onCompletion(null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.activity_player_again).getVisibility());
        tap(a, R.id.activity_player_again);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.activity_player_again).getVisibility());
        assertEquals(0, a.videoView.getCurrentPosition());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // Screen off pauses playback and user-present resumes it; each broadcast is handled only
        // once the main looper idles.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(a.getMainLooper()).idle();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(a.getMainLooper()).idle();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void theLoadingCheckStopsWithTheScreen() {
        ActivityController<PlayerActivity> player = open("1005");
        // Three seconds after launch, message 1 of timerHandler is still queued; after destroy,
        // the same handler must hold none.
        PlayerActivity.PlayerHandler checks = player.get().timerHandler;
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(checks.hasMessages(1));
        player.pause().stop().destroy();
        assertFalse(checks.hasMessages(1));
    }
}
