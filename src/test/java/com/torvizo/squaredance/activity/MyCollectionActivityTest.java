/*
 * Stores two collected videos, opens the collection screen and removes them one at a time through
 * each row's collect toggle. It checks the store, the adapter count, and when the empty view
 * replaces the list.
 */
package com.torvizo.squaredance.activity;

import static com.torvizo.squaredance.activity.HistoryActivityTest.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListView;

import com.torvizo.squaredance.AppTestBase;
import com.torvizo.squaredance.R;
import com.torvizo.squaredance.util.VideoRepository;

import org.junit.Test;

public class MyCollectionActivityTest extends AppTestBase {

    @Test
    public void uncollectingRemovesTheRowAndTheLastOneShowsTheEmptyView() {
        VideoRepository.addToCollection(video(1001));
        VideoRepository.addToCollection(video(1002));
        MyCollectionActivity activity = launch(MyCollectionActivity.class);
        ListView list = activity.findViewById(R.id.activity_my_collection_listview);
        // More than two children means both rows and the footer are laid out; the footer is
        // subtracted from adapter counts for the same reason.
        waitUntil(() -> list.getChildCount() > 2);
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());

        list.getChildAt(0).findViewById(R.id.item_video_collect_item).performClick();
        assertFalse(VideoRepository.isCollected("1001"));
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertEquals(View.GONE, activity.findViewById(R.id.activity_my_collection_empty).getVisibility());

        // After the first removal the list must re-lay out to one row plus the footer before the
        // next child is tapped.
        waitUntil(() -> list.getChildCount() == 2);
        list.getChildAt(0).findViewById(R.id.item_video_collect_item).performClick();
        assertEquals(0, VideoRepository.getCollection(0, 10).size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_my_collection_empty).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }
}
