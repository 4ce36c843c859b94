/*
 * Subscribes to two albums, one of whose stored totals falls behind the server's, then opens the
 * subscription screen. It checks the update badge, the extras a row opens its list with, and the
 * unsubscribe flow through the confirm dialog tagged "sub", ending at the empty view.
 */
package com.torvizo.squaredance.activity;

import static com.torvizo.squaredance.activity.HistoryActivityTest.confirm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.torvizo.squaredance.AppTestBase;
import com.torvizo.squaredance.R;
import com.torvizo.squaredance.db.Subscription;
import com.torvizo.squaredance.util.VideoRepository;

import org.junit.Test;

public class MySubscriptionActivityTest extends AppTestBase {

    /**
     * Stores a subscription whose total is the count already seen and whose api_url is the album's
     * videos endpoint on the test server, built by swapping the "config?" segment.
     */
    private void subscribe(String album, String total) {
        Subscription subscription = new Subscription();
        subscription.sub_id = album;
        subscription.author_name = "Team " + album;
        subscription.total = total;
        subscription.api_url = server.configUrl().replace("config?", "videos?album=" + album + "&");
        VideoRepository.subscribe(subscription);
    }

    @Test
    public void subscriptionsShowUpdateBadgesOpenTheirListAndUnsubscribeWithConfirm() {
        // riverside has 3 videos on the server (2 new since 1); lakeside's 3 are all known.
        subscribe("riverside", "1");
        subscribe("lakeside", "3");
        MySubscriptionActivity activity = launch(MySubscriptionActivity.class);
        ListView list = activity.findViewById(R.id.activity_my_subscription_listview);
        // Badges appear only after the server's counts arrive, so the wait covers both the layout
        // and the reply.
        waitUntil(() -> list.getChildCount() > 2
                && list.getChildAt(0).findViewById(R.id.item_sub_update).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.item_sub_update).getVisibility());

        list.getChildAt(0).findViewById(R.id.item_sub_info).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoListActivity.class.getName(), opened.getComponent().getClassName());
        // The update extra is the difference 3 − 1 = 2 new videos, and this screen is expected to
        // pass an index of 6.
        assertEquals(2, opened.getIntExtra("update", 0));
        assertEquals(6, opened.getIntExtra("index", 0));

        // Unsubscribing the second row, lakeside, removes it from the store and from the adapter
        // once confirmed.
        list.getChildAt(1).findViewById(R.id.item_sub_btn).performClick();
        confirm(activity, "sub");
        assertFalse(VideoRepository.isSubscribed("lakeside"));
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());

        // The list must re-lay out to one row plus the footer before the remaining row is tapped.
        waitUntil(() -> list.getChildCount() == 2);
        list.getChildAt(0).findViewById(R.id.item_sub_btn).performClick();
        confirm(activity, "sub");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_my_subscription_empty).getVisibility());
    }
}
