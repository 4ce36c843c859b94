/*
 * Fills the history store with twelve watched videos, opens the history screen and pages through
 * it by scrolling. It checks newest-first order and the per-row recommend counts, then checks that
 * clearing empties both the store and the screen. The static helpers video, rowText, scrollUntil
 * and confirm are also imported by the other screen tests, so changes to them affect those tests
 * too.
 */
package com.torvizo.squaredance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListAdapter;

import com.torvizo.squaredance.AppTestBase;
import com.torvizo.squaredance.R;
import com.torvizo.squaredance.db.Video;
import com.torvizo.squaredance.util.VideoRepository;
import com.torvizo.squaredance.view.BottomLoadListView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class HistoryActivityTest extends AppTestBase {

    /**
     * Builds a record with only an id and a matching name: 1001 gives vid "1001" and name "Video
     * 1001". All other fields keep their defaults.
     */
    public static Video video(int vid) {
        Video video = new Video();
        video.vid = String.valueOf(vid);
        video.video_name = "Video " + vid;
        return video;
    }

    /**
     * Binds the row afresh with no recycled view, so the text follows the adapter's current data
     * even for a row that is off screen.
     */
    static String rowText(ListAdapter adapter, int position, int id, View parent) {
        return text(adapter.getView(position, null, (android.view.ViewGroup) parent), id);
    }

    /**
     * Keeps the list scrolled to its end, as a user would, and lets the screens' 100 ms load
     * completions run, until the condition holds.
     */
    static void scrollUntil(BottomLoadListView list, java.util.function.BooleanSupplier condition) {
        waitUntil(() -> {
            // Each round advances the main looper by 100 ms so pending load completions run, then
            // scrolls far enough to hit the list end again, which can start the next page.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            list.scrollListBy(10000);
            return condition.getAsBoolean();
        });
    }

    /**
     * Taps the confirm button of the dialog shown under the tag.
     */
    static void confirm(android.support.v4.app.FragmentActivity activity, String tag) {
        // The dialog is added through a fragment transaction, so it is looked up only after this
        // wait. The final wait makes sure it is dismissed before the caller checks results.
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        dialog.getView().findViewById(R.id.btn_ok).performClick();
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) == null);
    }

    @Test
    public void historyListsWatchedVideosNewestFirstPagedWithCountsAndClearsAll() throws InterruptedException {
        for (int vid = 1001; vid <= 1012; vid++) {
            VideoRepository.addToHistory(video(vid));
            // the history date is the wall clock's; no two rows share one
            Thread.sleep(2);
        }
        HistoryActivity activity = launch(HistoryActivity.class);
        BottomLoadListView list = activity.findViewById(R.id.activity_history_listview);
        ListAdapter adapter = activity.adapter;
        // Each count request replaces the counts, so the first page's answer is awaited before
        // the second page asks for all twelve.
        waitUntil(() -> activity.adapter.getItems().get(0).video_recommendCount != null);
        // Twelve rows mean both pages are in, and the last row's count text confirms that the
        // second count reply has been applied.
        scrollUntil(list, () -> adapter.getCount() == 12 && "48 recommends".equals(rowText(adapter, 11, R.id.recommendCount, list)));

        assertEquals(12, activity.adapter.getCount());
        assertEquals("Video 1012", rowText(adapter, 0, R.id.item_video_title, list));
        assertEquals("Video 1001", rowText(adapter, 11, R.id.item_video_title, list));
        assertEquals("48 recommends", rowText(adapter, 11, R.id.recommendCount, list));

        // The bar's function button clears the history behind a confirm dialog tagged "history".
        // Afterwards the empty view shows and the button is hidden.
        activity.findViewById(R.id.action_bar_function).performClick();
        confirm(activity, "history");
        assertTrue(VideoRepository.getHistory(0, 20).isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_history_empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.action_bar_function).getVisibility());
    }
}
