/*
 * Opens VideoListActivity on lists from the test server to check paging, recommend counts,
 * new-video marks, the album subscribe header and the reload after returning from the player. open
 * builds the intent from an API URL plus the index and update extras. The tests call scrollToEnd
 * to make the list ask for its next page, and footer reads the load-more row.
 */
package com.torvizo.squaredance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torvizo.squaredance.AppTestBase;
import com.torvizo.squaredance.R;
import com.torvizo.squaredance.api.AppConfig;
import com.torvizo.squaredance.model.Channel;
import com.torvizo.squaredance.player.PlayerActivity;
import com.torvizo.squaredance.util.VideoRepository;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

public class VideoListActivityTest extends AppTestBase {

    static String albumUrl(String album) {
        // Rewrites the server's config URL into its videos endpoint for one album, keeping a
        // trailing ampersand so that further parameters can follow.
        return server.configUrl().replace("config?", "videos?album=" + album + "&");
    }

    static ActivityController<VideoListActivity> open(String url, int index, int update) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), VideoListActivity.class)
                .putExtra("api_url", url).putExtra("title", "List").putExtra("index", index).putExtra("update", update);
        return launch(VideoListActivity.class, intent);
    }

    /** Scrolls to the last row and lets the list lay itself out, as a user's fling would. */
    static void scrollToEnd(ListView list) {
        // The last data row sits before any footer rows, hence subtracting the footer count. With
        // 12 rows and one footer, getCount is 13 and the selection is position 11.
        list.setSelection(list.getCount() - list.getFooterViewsCount() - 1);
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
    }

    static View footer(ListView list) {
        // With a footer added, the list's adapter includes it, so its last position is the footer
        // view, built fresh through getView.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    private static int count(VideoListActivity a, int row) {
        String shown = text(a.adapter.getView(row, null, a.listView), R.id.recommendCount);
        // Strips the label text from the shown count and parses what is left as the number.
        return Integer.parseInt(shown.replace(a.getString(R.string.recommend_count), ""));
    }

    @Test
    public void listPagesToTheEndWithFreshCountsAndMarksNewRowsOfASubscription() throws Exception {
        // search "Caller": the 12 videos of the three teach albums, newest first, 10 a page
        VideoListActivity a = open(AppConfig.searchUrl + "k=Caller&", 5, 0).get();
        // Counts load after the rows, so the wait also needs the tenth row's count to be filled
        // in.
        waitUntil(() -> a.adapter.getCount() == 10 && a.adapter.getItems().get(9).video_recommendCount != null);
        assertEquals("Spin Chain the Gears Explained", text(a.listView.getChildAt(0), R.id.item_video_title));
        int before = count(a, 0);
        // Recommends vid 1012 directly on the server, which the later check expects to raise row
        // 0's count by one.
        try (InputStream in = new URL(server.configUrl().replace("config?", "recommendvideo?vid=1012&")).openStream()) {
            in.readAllBytes();
        }
        // the counts asked for after page 2 cover every row, so row 0 shows the new count
        waitUntil(() -> {
            // Scrolling again on each check lets the list keep asking for pages until both
            // conditions hold.
            scrollToEnd(a.listView);
            return a.adapter.getCount() == 12 && count(a, 0) == before + 1;
        });
        assertEquals("Circle Left and Promenade Home", a.adapter.getItems().get(11).video_name);
        scrollToEnd(a.listView);
        // At the end of the list the footer stays visible and reads load_no_more.
        assertEquals(View.VISIBLE, footer(a.listView).getVisibility());
        assertEquals(a.getString(R.string.load_no_more), ((TextView) footer(a.listView)).getText().toString());

        // an album list opened from My subscriptions after 2 new videos
        VideoListActivity sub = open(albumUrl("riverside"), 6, 2).get();
        waitUntil(() -> sub.adapter.getCount() == 3);
        assertTrue(VideoRepository.isSubscribed("riverside"));
        assertEquals(View.GONE, sub.subItem.getVisibility());
        for (int i = 0; i < 3; i++) {
            View row = sub.listView.getChildAt(i);
            // With update set to 2, only the first two rows carry the new-video mark.
            assertEquals(i < 2 ? View.VISIBLE : View.GONE, row.findViewById(R.id.item_video_update_pic).getVisibility());
        }
    }

    @Test
    public void albumHeaderSubscribesAndUnsubscribes() {
        VideoListActivity a = open(albumUrl("maple"), 4, 0).get();
        waitUntil(() -> a.adapter.getCount() == 2);
        // Not yet subscribed, so the album header shows with the subscribe button and not the
        // subscribed one.
        assertEquals(View.VISIBLE, a.subItem.getVisibility());
        assertEquals("Maple Leaf Dancers", text(a.subItem, R.id.item_sub_name));
        View sub = a.findViewById(R.id.item_btn_sub);
        View subed = a.findViewById(R.id.item_btn_subed);
        assertEquals(View.GONE, subed.getVisibility());

        // Each click flips both the stored subscription and which of the two buttons is visible.
        sub.performClick();
        assertTrue(VideoRepository.isSubscribed("maple"));
        assertEquals(View.VISIBLE, subed.getVisibility());
        assertEquals(View.GONE, sub.getVisibility());

        subed.performClick();
        assertFalse(VideoRepository.isSubscribed("maple"));
        assertEquals(View.VISIBLE, sub.getVisibility());
        assertEquals(View.GONE, subed.getVisibility());
    }

    @Test
    public void returningFromThePlayerToAShortListKeepsItsRows() {
        // an album of 3 videos, fewer than a page; onRestart reloads its first page
        ActivityController<VideoListActivity> c = open(albumUrl("riverside"), 4, 0);
        VideoListActivity a = c.get();
        waitUntil(() -> a.adapter.getCount() == 3);
        List<String> rows = a.adapter.getItems().stream().map(v -> v.vid).collect(Collectors.toList());
        for (int i = 0; i < 2; i++) {
            // Clicking a row's picture opens the player, and the lifecycle calls below replay a
            // return from it.
            a.adapter.getView(i, null, a.listView).findViewById(R.id.item_video_pic).performClick();
            assertEquals(PlayerActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            Channel shown = a.listResult;
            c.pause().stop().restart().start().resume();
            // listResult is compared by identity, so the wait ends once the reload has stored a
            // new result object.
            waitUntil(() -> a.listResult != shown);
            // The reloaded rows must equal the originals, neither duplicated nor dropped, and the
            // loop checks this for a second return as well.
            assertEquals(rows, a.adapter.getItems().stream().map(v -> v.vid).collect(Collectors.toList()));
        }
    }
}
