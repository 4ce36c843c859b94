/*
 * Checks how VideoRepository keeps history, collection and subscriptions under Robolectric, going
 * only through its public static calls. The first two tests expect a vid added twice to appear
 * once, and expect clearing or removing from one list to leave the other list's mark on that
 * video. The third test expects these things: subscribing again with the same sub_id updates the
 * one active subscription, unsubscribing ends it, and a later subscribe starts from the new
 * object's values.
 */
package com.torvizo.squaredance.util;

import static com.torvizo.squaredance.activity.HistoryActivityTest.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torvizo.squaredance.db.Subscription;
import com.torvizo.squaredance.db.Video;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoRepositoryTest {

    /**
     * Reduces a page of videos to their vid strings in list order, so each assertion checks order
     * as well as membership.
     */
    private static List<String> vids(List<Video> videos) {
        List<String> vids = new ArrayList<>();
        for (Video video : videos) {
            vids.add(video.vid);
        }
        return vids;
    }

    @Test
    public void historyKeepsOneRowAVideoNewestFirstAndClearingLeavesOtherFlags() throws InterruptedException {
        // Adds 1, 2, 3 and then 1 again, pausing so no two adds fall at the same clock time. The
        // expected order 1, 3, 2 means the second add of 1 moved it to the front instead of
        // listing it twice.
        for (int vid : new int[]{1, 2, 3, 1}) {
            VideoRepository.addToHistory(video(vid));
            Thread.sleep(2);
        }
        // Collecting 2 gives it a mark outside history, which the check after clearHistory looks
        // for.
        VideoRepository.addToCollection(video(2));
        assertEquals(List.of("1", "3", "2"), vids(VideoRepository.getHistory(0, 10)));
        // The first argument skips that many entries: from 1, 3, 2, skipping one leaves 3, 2, and
        // the second argument, 2, admits both.
        assertEquals(List.of("3", "2"), vids(VideoRepository.getHistory(1, 2)));

        VideoRepository.clearHistory();
        assertTrue(VideoRepository.getHistory(0, 10).isEmpty());
        // Clearing history must not clear the collected state of 2.
        assertTrue(VideoRepository.isCollected("2"));
    }

    @Test
    public void collectionFlagsTheVideosRowAndPages() {
        // Only 1 is in history, and the last assertion expects that collecting 2 and 3 does not
        // add them to history.
        VideoRepository.addToHistory(video(1));
        for (int vid = 1; vid <= 3; vid++) {
            VideoRepository.addToCollection(video(vid));
        }
        VideoRepository.removeFromCollection("2");
        assertFalse(VideoRepository.isCollected("2"));
        assertEquals(List.of("1", "3"), vids(VideoRepository.getCollection(0, 10)));
        // With 2 removed the collection is 1, 3, so skipping one entry leaves only 3, even with
        // room for 10.
        assertEquals(List.of("3"), vids(VideoRepository.getCollection(1, 10)));
        assertEquals(List.of("1"), vids(VideoRepository.getHistory(0, 10)));
    }

    @Test
    public void subscribingAgainUpdatesTheActiveRowAndUnsubscribingEndsIt() {
        Subscription first = new Subscription();
        first.sub_id = "riverside";
        first.total = "1";
        VideoRepository.subscribe(first);
        Subscription again = new Subscription();
        again.sub_id = "riverside";
        again.total = "3";
        // Same sub_id with total 3: one subscription must remain, and its total must now be 3, not
        // 1.
        VideoRepository.subscribe(again);
        assertEquals(1, VideoRepository.getAllSubscriptions().size());
        assertEquals("3", VideoRepository.getSubscriptionMap().get("riverside"));

        VideoRepository.unsubscribe("riverside");
        assertFalse(VideoRepository.isSubscribed("riverside"));
        assertTrue(VideoRepository.getSubscriptionMap().isEmpty());
        // Reusing the first object after unsubscribing must give an active subscription with total
        // 1, not the 3 it had before.
        VideoRepository.subscribe(first);
        assertTrue(VideoRepository.isSubscribed("riverside"));
        assertEquals(List.of("1"), List.of(VideoRepository.getSubscriptions(0, 10).get(0).total));
    }
}
