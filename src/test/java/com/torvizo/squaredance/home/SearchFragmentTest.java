/*
 * Covers the Find tab: it lists hot videos with their recommendation counts, pages through the
 * list until the server runs out, shows the end-of-list footer, and opens the search screen from
 * the action bar. A second test checks that a count request failing after the activity is torn
 * down shows no toast.
 */
package com.torvizo.squaredance.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.torvizo.squaredance.AppTestBase;
import com.torvizo.squaredance.R;
import com.torvizo.squaredance.activity.MainActivity;
import com.torvizo.squaredance.activity.SearchActivity;
import com.torvizo.squaredance.view.TabGroup;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowLooper;

public class SearchFragmentTest extends AppTestBase {

    @Test
    public void findTabShowsHotVideosWithCountsPagesToTheEndAndOpensSearch() {
        MainActivity main = launch(MainActivity.class);
        TabGroup tabs = main.findViewById(R.id.activity_main_tabs);
        // Child 1 of the tab group is the Find tab.
        tabs.getChildAt(1).performClick();
        SearchFragment find = (SearchFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SearchFragment).findFirst().get();
        assertEquals(main.getString(R.string.btn_search), ((TextView) main.findViewById(R.id.action_bar_right_btn)).getText().toString());

        // The first page holds 10 videos and the counts map is a separate field, so the test waits
        // for both before reading a row.
        waitUntil(() -> find.adapter.getCount() == 10 && find.recommendCounts != null);
        // row 0 under the header: the most recommended video with its count
        View row = find.listView.getChildAt(1);
        String count = text(row, R.id.recommendCount);
        // The text is the first item's count followed by the recommend_count string, so a count of
        // 7 gives text starting with "7 "; the regex confirms the leading number and its space.
        assertEquals(find.recommendCounts.get(find.adapter.getItems().get(0).vid) + main.getString(R.string.recommend_count), count);
        assertTrue(count.matches("\\d+ .*"));

        // Each poll jumps to the second-to-last row to reach the end of the list and advances the
        // main looper by 20 ms, stopping once all 32 videos are in.
        waitUntil(() -> {
            find.listView.setSelection(find.listView.getCount() - 2);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            return find.adapter.getCount() == 32;
        });
        // All 32 vids being distinct shows that pages were appended without repeats.
        assertEquals(32, find.adapter.getItems().stream().map(v -> v.vid).distinct().count());
        // The footer sits at the last adapter position; building its view directly means it need
        // not be on screen.
        View footer = find.listView.getAdapter().getView(find.listView.getCount() - 1, null, find.listView);
        assertEquals(main.getString(R.string.load_no_more), ((TextView) footer).getText().toString());
        assertEquals(View.VISIBLE, footer.getVisibility());

        main.findViewById(R.id.action_bar_right_btn).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCountFailureAfterLeavingTheFindTabIsDropped() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        SearchFragment find = (SearchFragment) main.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SearchFragment).findFirst().get();
        // Tearing the activity down first makes the failure arrive after the fragment has left the
        // screen.
        main.pause().stop().destroy();
        // Only this call's toasts count: a request of the setup can fail as well (AsyncHttpClient
        // shares one HttpContext between the requests in flight) and say so.
        int shown = ShadowToast.shownToastCount();
        find.recommendCountHandler.onFailure(0, null, null, new IOException("offline"));
        assertEquals(shown, ShadowToast.shownToastCount());
    }
}
