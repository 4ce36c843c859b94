/*
 * Exercises the main screen's three tabs and its shared action bar. Each tab click moves the pager
 * and swaps the bar's title and its left and right buttons, which bar reports as null when hidden.
 * The activity is built through a controller so the tests can pause and resume it, and those
 * lifecycle steps drive both the back-press re-arming rule and the subscription update check. Bar
 * clicks are judged by the next started activity read from the shadow, where null means nothing
 * was started.
 */
package com.torvizo.squaredance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvizo.squaredance.AppTestBase;
import com.torvizo.squaredance.R;
import com.torvizo.squaredance.db.Subscription;
import com.torvizo.squaredance.util.VideoRepository;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

    /**
     * Kept so the tests can replay lifecycle steps on the same activity; open replaces both this
     * field and main.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    private void open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    private void tab(int index) {
        ((ViewGroup) main.findViewById(R.id.activity_main_tabs)).getChildAt(index).performClick();
        waitUntil(() -> true);
    }

    /** The bar view's text, or null when it is hidden. */
    private String bar(int id) {
        TextView view = main.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    private void assertBar(String title, String left, String right) {
        assertEquals(title, bar(R.id.action_bar2_title));
        assertEquals(left, bar(R.id.action_bar_left_btn));
        assertEquals(right, bar(R.id.action_bar_right_btn));
    }

    private String clickBar(int id) {
        main.findViewById(id).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // Null when the click started nothing, which lets a test assert that a hidden button does
        // nothing.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void tabsSwitchPagesTitleAndButtons() {
        open();
        ViewGroup tabs = main.findViewById(R.id.activity_main_tabs);
        ViewPager pager = main.findViewById(R.id.activity_main_viewpager);
        assertEquals(3, tabs.getChildCount());
        assertEquals("Home", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Find", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals("Me", ((TextView) tabs.getChildAt(2)).getText().toString());
        assertEquals(0, pager.getCurrentItem());
        assertBar("Square Dance", "History", "Share");

        tab(1);
        assertEquals(1, pager.getCurrentItem());
        assertBar("Find", null, "Search");
        tab(2);
        assertEquals(2, pager.getCurrentItem());
        assertBar("Me", null, null);
        tab(0);
        assertEquals(0, pager.getCurrentItem());
        assertBar("Square Dance", "History", "Share");
    }

    @Test
    public void barButtonsGoToTheCurrentTab() {
        open();
        assertEquals(HistoryActivity.class.getName(), clickBar(R.id.action_bar_left_btn));
        main.findViewById(R.id.action_bar_right_btn).performClick();
        // Share wraps a send intent in a chooser, and the inner intent's text must contain the
        // share_content string.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(main.getString(R.string.share_content)));

        tab(1);
        assertEquals(SearchActivity.class.getName(), clickBar(R.id.action_bar_right_btn));
        assertNull(clickBar(R.id.action_bar_left_btn));

        tab(2);
        assertNull(clickBar(R.id.action_bar_left_btn));
        assertNull(clickBar(R.id.action_bar_right_btn));
    }

    /** The rule reads the wall clock (System.currentTimeMillis), which the looper's clock does not move. */
    private void lastToastSecondsAgo(int seconds) throws ReflectiveOperationException {
        Field last = MainActivity.class.getDeclaredField("lastBackPressTime");
        last.setAccessible(true);
        // Moves the stored time back by the given seconds to fake the toast's age: 6 gives now
        // minus 6000 ms.
        last.setLong(main, System.currentTimeMillis() - seconds * 1000L);
    }

    @Test
    public void backTwiceQuits() throws Exception {
        open();
        main.onBackPressed();
        assertEquals("Press back again to quit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());

        // a return to the screen re-arms the toast, unless the last one is under 5 s old
        open();
        main.onBackPressed();
        controller.pause().resume();
        // After a resume, with the last press 6 s old, the next press shows a new toast instead of
        // quitting. Toast counts carry over from the first activity, which makes this the third.
        lastToastSecondsAgo(6);
        main.onBackPressed();
        assertEquals(3, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        controller.pause().resume();
        // At 4 s old the resume does not re-arm, so this press quits and the toast count stays at
        // three.
        lastToastSecondsAgo(4);
        main.onBackPressed();
        assertEquals(3, ShadowToast.shownToastCount());
        assertTrue(main.isFinishing());
    }

    /**
     * Stores a subscription whose total is the number of the album's videos already seen.
     */
    private static void subscribe(String album, int total) {
        Subscription s = new Subscription();
        s.sub_id = album;
        s.total = String.valueOf(total);
        VideoRepository.subscribe(s);
    }

    @Test
    public void updateIconShowsOnlyWhenASubscribedAlbumHasNewVideos() {
        subscribe("basics", 5); // all of the album's 5 videos
        subscribe("maple", 2);
        open();
        View icon = main.findViewById(R.id.activity_my_update);
        main.hasSubscriptionUpdate = true; // the reply clears it
        controller.pause().resume();
        waitUntil(() -> !main.hasSubscriptionUpdate);
        assertEquals(View.GONE, icon.getVisibility());

        // Lowering basics' seen total to 3 puts it behind the album's five videos, so the next
        // resume must show the icon.
        subscribe("basics", 3);
        controller.pause().resume();
        waitUntil(() -> icon.getVisibility() == View.VISIBLE);
    }
}
