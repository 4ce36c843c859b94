/*
 * Drives two album-list screens against the test server's catalogue. Each screen is launched with
 * an api_url extra built from the server's config URL and a title. It then fills its adapter with
 * VideoGroup albums, and its rows start either PlayerActivity or VideoListActivity; the tests read
 * those intents back from the activity's shadow. The teach screen nests a grid of videos inside
 * each album row, while the hot-teams screen adds a page of albums when the list is scrolled to
 * its end. Every check waits for loading first, because results arrive asynchronously.
 */
package com.torvizo.squaredance.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvizo.squaredance.AppTestBase;
import com.torvizo.squaredance.R;
import com.torvizo.squaredance.model.VideoGroup;
import com.torvizo.squaredance.player.PlayerActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Teach-and-show (TeachAndShowVideoActivity) and hot teams (HotVideoActivity): album lists from the catalogue. */
public class AlbumScreensTest extends AppTestBase {

    /**
     * Turns the config URL into another endpoint by swapping its "config?" segment and keeping the
     * query that follows. For a URL ending in "config?k=v" and the path "videos?album=plus&", the
     * result ends in "videos?album=plus&k=v". Expected intent extras are built the same way, so
     * they match what the screens were given.
     */
    private static String url(String path) {
        return server.configUrl().replace("config?", path);
    }

    /**
     * Puts the category's albums endpoint in api_url and the title in title, the two extras both
     * screens read, and returns the created activity.
     */
    private <T extends Activity> T open(Class<T> screen, String cat, String title) {
        return launch(screen, new Intent(app, screen).putExtra("api_url", url("albums?cat=" + cat + "&")).putExtra("title", title)).get();
    }

    /** Scrolls the list to the adapter's position and gives its row. */
    private static View row(ListView list, int position) {
        list.setSelection(position);
        // setSelection only requests the scroll and layout settles later, so the wait holds until
        // the position is among the visible children. The row is then indexed by its offset from
        // the first visible one: position 5 with first visible 3 gives child 2.
        waitUntil(() -> list.getFirstVisiblePosition() <= position && position <= list.getLastVisiblePosition());
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void teachAndShowShowsAlbumGroupsWithVideoGridsAndAll() {
        TeachAndShowVideoActivity teach = open(TeachAndShowVideoActivity.class, "teach", "Learn the Steps");
        assertEquals("Learn the Steps", ((TextView) teach.findViewById(R.id.action_bar_title)).getText().toString());
        // The album list loads asynchronously, so the adapter stays empty until the reply lands.
        waitUntil(() -> teach.adapter.getCount() > 0);
        List<String> names = new ArrayList<>();
        for (VideoGroup g : teach.adapter.getItems()) {
            names.add(g.albumName);
        }
        assertEquals(Arrays.asList("Basic Program Step by Step", "Mainstream Calls Explained", "Plus Program Workshop"), names);

        ListView list = teach.findViewById(R.id.activity_teach_show_listview);
        View basics = row(list, 0);
        assertEquals("Basic Program Step by Step", text(basics, R.id.item_teach_video_classify));
        assertEquals("All 5", text(basics, R.id.item_teach_video_all));
        GridView grid = basics.findViewById(R.id.item_teach_video);
        // The grid inside the row fills on its own; it should show three videos, although the
        // row's all-button reads five.
        waitUntil(() -> grid.getChildCount() == 3);
        // newest first
        assertEquals("Grand Square Walkthrough", text(grid.getChildAt(0), R.id.item_gridview_video_title));
        assertEquals("06:02", text(grid.getChildAt(0), R.id.item_gridview_video_time));

        // Tapping the second video's picture should start the player with that video's id in the
        // vid extra.
        grid.getChildAt(1).findViewById(R.id.item_gridview_video_pic).performClick();
        Intent play = shadowOf(teach).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("1004", play.getStringExtra("vid"));

        // Row 2 is the third album; its all-button opens the full video list with that album's
        // videos endpoint and name.
        row(list, 2).findViewById(R.id.item_teach_video_all).performClick();
        Intent all = shadowOf(teach).getNextStartedActivity();
        assertEquals(VideoListActivity.class.getName(), all.getComponent().getClassName());
        assertEquals(url("videos?album=plus&"), all.getStringExtra("api_url"));
        assertEquals("Plus Program Workshop", all.getStringExtra("title"));
    }

    @Test
    public void hotTeamsOpenTheAlbumWithItsSubscribeHeaderAndLoadTheSecondPageOnce() {
        HotVideoActivity hot = open(HotVideoActivity.class, "teams", "Hot Teams");
        ListView list = hot.findViewById(R.id.activity_hotvideo_listview);
        waitUntil(() -> hot.adapter.getCount() > 0);
        View riverside = row(list, 0);
        assertEquals("Riverside Squares", text(riverside, R.id.item_hot_author));
        riverside.findViewById(R.id.item_hot_pic).performClick();
        // The picture tap opens the album's video list with its endpoint, its name as title and an
        // index extra of 4. Launching that list from the same intent must show the subscribe
        // header.
        Intent album = shadowOf(hot).getNextStartedActivity();
        assertEquals(VideoListActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(url("videos?album=riverside&"), album.getStringExtra("api_url"));
        assertEquals("Riverside Squares", album.getStringExtra("title"));
        assertEquals(4, album.getIntExtra("index", 0));
        assertEquals(View.VISIBLE, launch(VideoListActivity.class, album).get().findViewById(R.id.activity_video_sub).getVisibility());

        // scrolled to the end, the second (last) page comes once; then the list stops loading
        row(list, 2);
        // Bringing the third row into view reaches the list end and triggers the second page; the
        // wait holds until more than the first three albums are in.
        waitUntil(() -> hot.adapter.getCount() > 3);
        List<String> names = new ArrayList<>();
        for (VideoGroup g : hot.adapter.getItems()) {
            names.add(g.albumName);
        }
        assertEquals(Arrays.asList("Riverside Squares", "Maple Leaf Dancers", "Sunset Promenaders",
                "Harbor Lights Squares", "Prairie Stompers", "Lakeside Twirlers"), names);
        View lakeside = row(list, 5);
        assertEquals("Lakeside Twirlers", text(lakeside, R.id.item_hot_author));
        lakeside.findViewById(R.id.item_hot_pic).performClick();
        assertEquals(url("videos?album=lakeside&"), shadowOf(hot).getNextStartedActivity().getStringExtra("api_url"));
        // The last child is taken as the loading footer. Once no pages remain it is hidden, and
        // the count staying at six shows the last page was not requested again.
        View footer = list.getChildAt(list.getChildCount() - 1);
        waitUntil(() -> footer.getVisibility() != View.VISIBLE);
        assertEquals(6, hot.adapter.getCount());
    }
}
