/*
 * Drives the My tab of the main screen and checks its four menu rows: their titles, the screen
 * each one opens, and when the subscriptions row shows its update badge. Each test stores one
 * subscription with a chosen total before launching, so whether the badge appears depends on that
 * stored total.
 */
package com.torvizo.squaredance.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.torvizo.squaredance.AppTestBase;
import com.torvizo.squaredance.R;
import com.torvizo.squaredance.activity.AboutActivity;
import com.torvizo.squaredance.activity.MainActivity;
import com.torvizo.squaredance.activity.MyCollectionActivity;
import com.torvizo.squaredance.activity.MyDownloadActivity;
import com.torvizo.squaredance.activity.MySubscriptionActivity;
import com.torvizo.squaredance.db.Subscription;
import com.torvizo.squaredance.util.VideoRepository;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class MyFragmentTest extends AppTestBase {

    private MainActivity main;
    private MyFragment my;

    /** Opens the main screen on the My tab, with the given subscription stored first. */
    private List<View> openMyTab(String album, int total) {
        Subscription s = new Subscription();
        s.sub_id = album;
        // The total is stored as a string; the tests pass 5 for the no-badge case and 3 for the
        // badge case against the same album.
        s.total = String.valueOf(total);
        VideoRepository.subscribe(s);
        main = launch(MainActivity.class);
        ((ViewGroup) main.findViewById(R.id.activity_main_tabs)).getChildAt(2).performClick();
        waitUntil(() -> main.findViewById(R.id.fragment_my_listview) != null);
        // The fragment is found by type among those the manager holds; if several match, the last
        // one is kept.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyFragment) {
                my = (MyFragment) f;
            }
        }
        // Rows are read only after updateCounts is set, because the badge depends on it.
        waitUntil(() -> my.updateCounts != null);
        waitUntil(() -> true);
        ListView list = main.findViewById(R.id.fragment_my_listview);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only list children that hold R.id.my_list count as menu rows, which leaves out any
            // other child view the list holds.
            if (list.getChildAt(i).findViewById(R.id.my_list) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    private static int badge(View row) {
        // Returns the badge's visibility constant, which is VISIBLE or GONE in these tests.
        return row.findViewById(R.id.item_my_list_update).getVisibility();
    }

    @Test
    public void rowsOpenCollectionSubscriptionsDownloadsAndAbout() {
        List<View> rows = openMyTab("basics", 5);
        String[] titles = {"My collection", "My subscriptions", "My downloads", "About us"};
        Class<?>[] screens = {MyCollectionActivity.class, MySubscriptionActivity.class, MyDownloadActivity.class, AboutActivity.class};
        assertEquals(4, rows.size());
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], text(rows.get(i), R.id.item_my_list_title));
            assertEquals("no update: no badge", View.GONE, badge(rows.get(i)));
            rows.get(i).findViewById(R.id.my_list).performClick();
            // getNextStartedActivity consumes each started intent, so row i is checked against its
            // own launch only.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void subscriptionsRowShowsTheBadgeWhenASubscribedAlbumHasNewVideos() {
        List<View> rows = openMyTab("basics", 3);
        // Index 1 is the subscriptions row; with the stored total of 3, it is the only row with
        // the badge.
        assertEquals(View.VISIBLE, badge(rows.get(1)));
        assertEquals(View.GONE, badge(rows.get(0)));
        assertEquals(View.GONE, badge(rows.get(2)));
        assertEquals(View.GONE, badge(rows.get(3)));
    }
}
