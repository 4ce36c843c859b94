/*
 * Exercises the recommendation tab of the main screen against the test server's index. It covers
 * the banner pager with its dot indicator and five-second auto-advance, the topic tiles, the
 * poster grid, and the error path when the index cannot be fetched. The @Before step launches
 * MainActivity and waits until the banner adapter has items, so every test starts with the index
 * loaded. Navigation is checked by reading the next started intent and comparing its target class,
 * api_url extra and title extra.
 */
package com.torvizo.squaredance.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;

import com.torvizo.squaredance.AppTestBase;
import com.torvizo.squaredance.R;
import com.torvizo.squaredance.activity.HotVideoActivity;
import com.torvizo.squaredance.api.AppConfig;
import com.torvizo.squaredance.activity.MainActivity;
import com.torvizo.squaredance.activity.TeachAndShowVideoActivity;
import com.torvizo.squaredance.activity.VideoListActivity;
import com.torvizo.squaredance.activity.WebViewActivity;
import com.torvizo.squaredance.player.PlayerActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class RecmdFragmentTest extends AppTestBase {

    private MainActivity main;
    private ViewPager banners;
    private ViewGroup dots;

    @Before
    public void openMainAndLoadTheIndex() {
        main = launch(MainActivity.class);
        banners = main.findViewById(R.id.fragment_recmd_pic);
        dots = main.findViewById(R.id.fragment_recmd_point);
        waitUntil(() -> banners.getAdapter().getCount() > 0);
    }

    private Intent started() {
        return shadowOf(main).getNextStartedActivity();
    }

    private void assertOpens(Class<?> screen, String url, String title, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Expected URLs are built from the server's config URL by swapping the config? path for
        // the target path, so config? becomes, for example, videos?topic=singing&. This keeps the
        // assertions free of the server's host and port.
        assertEquals(server.configUrl().replace("config?", url), intent.getStringExtra("api_url"));
        assertEquals(title, intent.getStringExtra("title"));
    }

    /** The server's picture replaces the place holder. */
    private static void waitForPicture(ImageView picture) {
        waitUntil(() -> shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.place_holder);
    }

    private int selectedDot() {
        // Scans every dot and asserts that each unselected one uses the point drawable and that at
        // most one uses pointselected. Returns the index of the selected dot, or -1 if none is
        // selected.
        int selected = -1;
        for (int i = 0; i < dots.getChildCount(); i++) {
            Drawable dot = ((ImageView) dots.getChildAt(i)).getDrawable();
            if (shadowOf(dot).getCreatedFromResId() == R.drawable.pointselected) {
                assertEquals("one selected dot", -1, selected);
                selected = i;
            } else {
                assertEquals(R.drawable.point, shadowOf(dot).getCreatedFromResId());
            }
        }
        return selected;
    }

    @Test
    public void bannersHaveOneDotEachAndAdvanceEveryFiveSeconds() {
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_scrollview).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.progress_item).getVisibility());
        assertEquals(3, banners.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        assertEquals(0, banners.getCurrentItem());
        assertEquals(0, selectedDot());

        // Nothing changes over 4900 ms, and the next 100 ms crosses the 5000 ms mark, which pins
        // the advance to exactly five seconds.
        ShadowLooper.idleMainLooper(4900, TimeUnit.MILLISECONDS);
        assertEquals(0, banners.getCurrentItem());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(1, banners.getCurrentItem());
        assertEquals(1, selectedDot());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(2, banners.getCurrentItem());
        assertEquals(2, selectedDot());
        // From the last of the three banners, the next tick wraps to index 0, and the selected dot
        // follows.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(0, banners.getCurrentItem());
        assertEquals(0, selectedDot());
    }

    @Test
    public void aBannerOpensByItsType() {
        clickBanner(banners, 0);
        Intent list = started();
        assertOpens(VideoListActivity.class, "videos?topic=singing&", null, list);

        clickBanner(banners, 1);
        Intent web = started();
        assertOpens(WebViewActivity.class, "page?id=festival&", null, web);
        // Launching WebViewActivity with that intent checks that the page's first content child is
        // a WebView that loaded exactly the api_url.
        ViewGroup content = launch(WebViewActivity.class, web).get().findViewById(android.R.id.content);
        assertEquals(web.getStringExtra("api_url"), shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());

        clickBanner(banners, 2);
        Intent player = started();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        // A video banner passes only the video id to the player, here 1013, and no api_url.
        assertEquals("1013", player.getStringExtra("vid"));
    }

    @Test
    public void topicTilesShowTitleAndPictureAndOpenTheirList() {
        ViewGroup tiles = main.findViewById(R.id.fragment_recmd_viewgroup);
        String[] titles = {"Singing Call Favourites", "Round Dance Corner", "Plus Level Practice"};
        String[] ids = {"singing", "round", "plus"};
        assertEquals(3, tiles.getChildCount());
        for (int i = 0; i < 3; i++) {
            View tile = tiles.getChildAt(i);
            assertEquals(titles[i], text(tile, R.id.item_topic_title));
            waitForPicture(tile.findViewById(R.id.item_topic_pic));
            tile.findViewById(R.id.item_topic_all).performClick();
            // The topic tiles pass their title as an extra, while the banners above pass none,
            // which assertOpens checks as null.
            assertOpens(VideoListActivity.class, "videos?topic=" + ids[i] + "&", titles[i], started());
        }
    }

    @Test
    public void postersOpenTeachAndShowThenHotTeams() {
        GridView posters = main.findViewById(R.id.fragment_recmd_gridview);
        assertEquals(4, posters.getAdapter().getCount());
        // The adapter count is known before the grid has created its child views, so the loop
        // waits for all four to exist.
        waitUntil(() -> posters.getChildCount() == 4);
        String[] cats = {"teach", "show", "teams", "rising"};
        String[] titles = {"Learn the Steps", "Show Time", "Hot Teams", "Rising Teams"};
        for (int i = 0; i < 4; i++) {
            waitForPicture((ImageView) posters.getChildAt(i));
            posters.getChildAt(i).performClick();
            // The first two categories, teach and show, open the teach-and-show list; the two team
            // categories open the hot-videos screen.
            assertOpens(i < 2 ? TeachAndShowVideoActivity.class : HotVideoActivity.class,
                    "albums?cat=" + cats[i] + "&", titles[i], started());
        }
    }

    @Test
    public void aFailedIndexHidesTheProgressAndSaysSo() {
        String index = AppConfig.indexUrl;
        // Pointing the index at a path the server does not serve forces the failure branch; the
        // finally block restores the static URL so later tests see the real one.
        AppConfig.indexUrl = server.configUrl().replace("config?", "missing?");
        try {
            MainActivity offline = launch(MainActivity.class);
            waitUntil(() -> offline.findViewById(R.id.progress_item).getVisibility() == View.GONE);
            // The activity from @Before is used here only to read the string resource.
            assertEquals(main.getString(R.string.cannotconnect), ShadowToast.getTextOfLatestToast());
        } finally {
            AppConfig.indexUrl = index;
        }
    }
}
