/*
 * Opens the sunset album list and drives the first row's three controls. The picture starts the
 * player and records history. The collect button toggles the stored collection and swaps its two
 * icons. The download button queues the video until the repository reports it downloaded.
 */
package com.torvizo.squaredance.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.torvizo.squaredance.AppTestBase;
import com.torvizo.squaredance.R;
import com.torvizo.squaredance.activity.VideoListActivity;
import com.torvizo.squaredance.downloadvideo.VideoDownloadManager;
import com.torvizo.squaredance.player.PlayerActivity;
import com.torvizo.squaredance.util.VideoRepository;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class VideoListAdapterTest extends AppTestBase {

    private static View firstRow(Activity a, int listId) {
        ListView list = a.findViewById(listId);
        // Waits for more than one laid-out row, so the list has been filled before row 0 is used.
        waitUntil(() -> list.getChildCount() > 1);
        return list.getChildAt(0);
    }

    private static int shown(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    @Test
    public void rowPlaysCollectsAndDownloads() {
        Intent intent = new Intent(app, VideoListActivity.class)
                .putExtra("api_url", server.configUrl().replace("config?", "videos?album=sunset&"));
        VideoListActivity a = launch(VideoListActivity.class, intent).get();
        View row = firstRow(a, R.id.activity_video_list);

        row.findViewById(R.id.item_video_pic).performClick();
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("1024", play.getStringExtra("vid"));
        // Playing also writes the video to history.
        assertEquals("1024", VideoRepository.getHistory(0, 10).get(0).vid);

        View collect = row.findViewById(R.id.item_video_collect_item);
        collect.performClick();
        assertTrue(VideoRepository.isCollected("1024"));
        assertEquals(View.VISIBLE, shown(row, R.id.item_video_collected));
        assertEquals(View.GONE, shown(row, R.id.item_video_collect));
        // A second click on the same control undoes the first, both in storage and in the icons.
        collect.performClick();
        assertFalse(VideoRepository.isCollected("1024"));
        assertEquals(View.GONE, shown(row, R.id.item_video_collected));
        assertEquals(View.VISIBLE, shown(row, R.id.item_video_collect));

        row.findViewById(R.id.item_video_download_btn).performClick();
        assertEquals(a.getString(R.string.video_download_addtolist), ShadowToast.getTextOfLatestToast());
        // The toast shows at once but the file arrives later, so the wait covers both the stored
        // downloaded flag and a saved path ending in the vid plus .mp4.
        waitUntil(() -> VideoRepository.isDownloaded("1024")
                && VideoDownloadManager.getInstance().getVideoPath("1024", a).endsWith("1024.mp4"));
    }
}
