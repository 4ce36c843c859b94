/*
 * Tests the download screen's two pages, downloaded and downloading, each a fragment with its own
 * adapter filled from saved Video records whose status decides the page. The action bar's function
 * button toggles an edit mode shared by both pages, in which rows show delete buttons that act
 * only after a ConfirmDialog. Other checks post a video on the event bus, run a download through
 * VideoDownloadManager, and replay the lifecycle to see that rows survive. Dialogs and fragment
 * changes land on the main looper, so each click that opens or answers one is followed by idling
 * it.
 */
package com.torvizo.squaredance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvizo.squaredance.AppTestBase;
import com.torvizo.squaredance.R;
import com.torvizo.squaredance.adapter.DownloadingVideoAdapter;
import com.torvizo.squaredance.api.AppConfig;
import com.torvizo.squaredance.api.VideoApi;
import com.torvizo.squaredance.bus.BusProvider;
import com.torvizo.squaredance.db.Video;
import com.torvizo.squaredance.dialog.ConfirmDialog;
import com.torvizo.squaredance.downloadvideo.VideoDownloadManager;
import com.torvizo.squaredance.home.DownloadedFragment;
import com.torvizo.squaredance.home.DownloadingFragment;
import com.torvizo.squaredance.util.StorageHelper;
import com.torvizo.squaredance.util.VideoRepository;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class MyDownloadActivityTest extends AppTestBase {

    /**
     * Only the name, id and status vary. In these tests status 0 is found on the downloaded page
     * and 3 on the downloading page, while 1 and 2 are used for a video in progress and a queued
     * download.
     */
    private static Video video(String vid, int status) {
        return new Video("Video " + vid, vid, "1", "a", "t", "", "01:00", status, 0, 1, 0, null);
    }

    /**
     * Finds the page by type among the fragment manager's fragments, and fails the test instead of
     * returning null when the page was never added.
     */
    private static <T extends Fragment> T page(MyDownloadActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type + " not shown");
    }

    /** The rows' titles, as the page's adapter binds them. */
    private static List<String> titles(BaseAdapter adapter) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Binding each row with no parent and no recycled view reads the titles straight from
            // the adapter, whatever the list has laid out.
            titles.add(text(adapter.getView(i, null, null), R.id.item_video_title));
        }
        return titles;
    }

    private static String function(MyDownloadActivity a) {
        return ((TextView) a.findViewById(R.id.action_bar_function)).getText().toString();
    }

    @Test
    public void pagesTabsEditModeDeleteWithConfirmAndFinishedDownloadMoves() throws Exception {
        // Writes 2048 bytes to the video's file so that deleting the row has a file to remove.
        File file = StorageHelper.getDownloadFile("downloadedVideo", "1010.mp4", app);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[2048]);
        }
        video("1010", 0).save();
        video("1011", 3).save();
        MyDownloadActivity a = launch(MyDownloadActivity.class);
        DownloadedFragment downloaded = page(a, DownloadedFragment.class);
        DownloadingFragment downloading = page(a, DownloadingFragment.class);
        assertEquals(List.of("Video 1010"), titles(downloaded.getAdapter()));
        assertEquals(List.of("Video 1011"), titles(downloading.getAdapter()));

        // The tab strip's first child holds the tab views, hence the extra getChildAt(0).
        ViewGroup tabs = (ViewGroup) ((ViewGroup) a.findViewById(R.id.activity_my_download_tab)).getChildAt(0);
        assertEquals(a.getString(R.string.activity_downloaded), ((TextView) tabs.getChildAt(0)).getText());
        assertEquals(a.getString(R.string.activity_downloading), ((TextView) tabs.getChildAt(1)).getText());
        ViewPager pager = (ViewPager) a.findViewById(R.id.activity_my_download_viewpager);
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(1).isSelected());
        assertFalse(tabs.getChildAt(0).isSelected());
        tabs.getChildAt(0).performClick();
        assertEquals(0, pager.getCurrentItem());

        // Edit mode on the downloaded page: delete with a confirm removes the row, the record's
        // download flag and the file.
        a.findViewById(R.id.action_bar_function).performClick();
        assertEquals(a.getString(R.string.activity_download_edit_done), function(a));
        View delete = downloaded.getAdapter().getView(0, null, null).findViewById(R.id.item_video_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // The confirm dialog is shown through a fragment transaction, so the looper is idled
        // before the dialog is looked up by its tag.
        shadowOf(a.getMainLooper()).idle();
        ConfirmDialog dialog = (ConfirmDialog) a.getSupportFragmentManager().findFragmentByTag("dialog");
        dialog.getView().findViewById(R.id.btn_ok).performClick();
        shadowOf(a.getMainLooper()).idle();
        assertEquals(0, downloaded.getAdapter().getCount());
        assertFalse(file.exists());
        assertFalse(VideoRepository.isDownloaded("1010"));
        a.findViewById(R.id.action_bar_function).performClick();
        assertEquals(a.getString(R.string.activity_download_edit), function(a));

        // A video in progress shows on the downloading page, and leaves it for the downloaded page
        // when its download ends.
        BusProvider.getBus().post(video("1012", 1));
        assertEquals(List.of("Video 1011", "Video 1012"), titles(downloading.getAdapter()));
        Video queued = video("1012", 2);
        queued.downLoadUrl = VideoApi.getInstance().buildPlayUrl(a, "1012", AppConfig.downUrl);
        // The queued copy carries a play URL built from the configured download URL. When the
        // download finishes, the row moves between pages and the record is marked downloaded; this
        // happens asynchronously, hence the wait.
        VideoDownloadManager.getInstance().download(queued, a);
        waitUntil(() -> titles(downloaded.getAdapter()).contains("Video 1012"));
        assertEquals(List.of("Video 1011"), titles(downloading.getAdapter()));
        assertTrue(VideoRepository.isDownloaded("1012"));
    }

    @Test
    public void aFailedDownloadDeletedFromDownloadingStaysGone() throws Exception {
        File temp = StorageHelper.getDownloadFile("downloadedVideo", "1011.temp", app);
        assertTrue(temp.createNewFile());
        video("1011", 3).save();
        // Each run opens a fresh screen, switches to the downloading page, enters edit mode and
        // taps delete, answering the dialog first with cancel and then with ok. The final checks
        // follow the second run.
        for (int button : new int[] {R.id.btn_cancel, R.id.btn_ok}) {
            MyDownloadActivity a = launch(MyDownloadActivity.class);
            DownloadingFragment downloading = page(a, DownloadingFragment.class);
            assertEquals(List.of("Video 1011"), titles(downloading.getAdapter()));
            ((ViewPager) a.findViewById(R.id.activity_my_download_viewpager)).setCurrentItem(1);
            a.findViewById(R.id.action_bar_function).performClick();
            downloading.getAdapter().getView(0, null, null).findViewById(R.id.item_video_delete).performClick();
            shadowOf(a.getMainLooper()).idle();
            // This page tags its dialog "downloading", unlike the downloaded page, which uses
            // "dialog".
            ConfirmDialog dialog = (ConfirmDialog) a.getSupportFragmentManager().findFragmentByTag("downloading");
            dialog.getView().findViewById(button).performClick();
            shadowOf(a.getMainLooper()).idle();
            a.finish();
        }
        MyDownloadActivity again = launch(MyDownloadActivity.class);
        // After the confirmed delete, the row, the failed record and its .temp file are all gone.
        assertEquals(0, page(again, DownloadingFragment.class).getAdapter().getCount());
        assertTrue(VideoRepository.getFailedDownloads(0, 10).isEmpty());
        assertFalse(temp.exists());
    }

    @Test
    public void aRecycledRowShowsItsOwnProgressInAndOutOfEditMode() {
        video("1011", 3).save();
        video("1012", 3).save();
        MyDownloadActivity a = launch(MyDownloadActivity.class);
        ((ViewPager) a.findViewById(R.id.activity_my_download_viewpager)).setCurrentItem(1);
        DownloadingVideoAdapter adapter = page(a, DownloadingFragment.class).getAdapter();
        // Progress is set directly on the adapter's item, so binding can be checked without a
        // running download.
        adapter.getItems().get(0).videoProgress = 42;
        View row = adapter.getView(0, null, null);
        View overlay = row.findViewById(R.id.item_video_download_item);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals("42%", text(row, R.id.item_video_download_item_text));
        // Rebinding the same view to the second item, which has no progress set here, must hide
        // the overlay the first item showed, so a recycled row does not keep another row's
        // progress.
        adapter.getView(1, row, null);
        assertEquals(View.GONE, overlay.getVisibility());

        // In edit mode the overlay stays hidden even for the row with progress, and leaving edit
        // mode shows it again.
        a.findViewById(R.id.action_bar_function).performClick();
        adapter.getView(0, row, null);
        assertEquals(View.GONE, overlay.getVisibility());
        a.findViewById(R.id.action_bar_function).performClick();
        adapter.getView(0, row, null);
        assertEquals(View.VISIBLE, overlay.getVisibility());
    }

    @Test
    public void comingBackToTheDownloadedPageKeepsItsRows() {
        // Twelve downloaded records against a page of ten, so the count reflects one loaded page.
        for (int i = 0; i < 12; i++) {
            video(String.valueOf(1020 + i), 0).save();
        }
        ActivityController<MyDownloadActivity> screen = launch(MyDownloadActivity.class, new Intent(app, MyDownloadActivity.class));
        DownloadedFragment downloaded = page(screen.get(), DownloadedFragment.class);
        assertEquals(10, downloaded.getAdapter().getCount());
        // A full stop and restart must leave the same ten rows, without adding or dropping any.
        screen.pause().stop().restart().start().resume();
        assertEquals(10, downloaded.getAdapter().getCount());
    }
}
