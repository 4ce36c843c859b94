/*
 * Binds a counting TextView adapter to RecmdViewGroup and reads the children's texts back after
 * each refreshViews, so every assertion checks both the child count and the binding order. The
 * adapter returns any convertView it is given and counts only the views it creates, which shows
 * whether the group hands its old children back. A second test measures four children at an exact
 * 300 by 100 and compares the width of the fourth child with the first.
 */
package com.torvizo.squaredance.view;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvizo.squaredance.ItemViewAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rule behind the topic tiles: after each refresh the group holds one child per item, each bound
 * to its item, whether the items grew, changed or shrank (the index can answer twice: the cached copy,
 * then the server's).
 */
@RunWith(RobolectricTestRunner.class)
public class RecmdViewGroupTest {

    /**
     * Only views it creates itself are counted. A view passed back as convertView is returned as
     * is, then bindItem sets it to the text of the item at pos.
     */
    private static class Labels extends ItemViewAdapter {
        List<String> items = new ArrayList<>();
        int created;

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View createItem(int pos, ViewGroup parent, View convertView) {
            if (convertView != null) {
                return convertView;
            }
            created++;
            return new TextView(parent.getContext());
        }

        /**
         * Left empty, because the test judges dropped children only through getChildCount.
         */
        @Override
        public void destroyItem(int position, View item) {
        }

        @Override
        public void bindItem(int pos, View item) {
            ((TextView) item).setText(items.get(pos));
        }
    }

    private final RecmdViewGroup group = new RecmdViewGroup(RuntimeEnvironment.getApplication());
    private final Labels adapter = new Labels();

    /**
     * Swaps in the new items before refreshViews runs, because the group reads the adapter during
     * the refresh.
     */
    private List<String> refresh(String... items) {
        adapter.items = Arrays.asList(items);
        group.refreshViews();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            shown.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return shown;
    }

    @Test
    public void eachRefreshShowsTheItemsInOrderReusingChildren() {
        group.setAdapter(adapter);
        assertEquals(0, group.getChildCount());
        assertEquals(Arrays.asList("a", "b", "c"), refresh("a", "b", "c"));
        assertEquals(Arrays.asList("x", "y", "z"), refresh("x", "y", "z"));
        // Still 3 after two three-item refreshes: the children made for a, b, c were passed back
        // and rebound to x, y, z.
        assertEquals(3, adapter.created);
        // Shrinking to one, growing to three, emptying and refilling with two must each leave
        // exactly one child per item, in order.
        assertEquals(Arrays.asList("p"), refresh("p"));
        assertEquals(Arrays.asList("m", "n", "o"), refresh("m", "n", "o"));
        assertEquals(Arrays.asList(), refresh());
        assertEquals(Arrays.asList("q", "r"), refresh("q", "r"));
    }

    @Test
    public void aFourthItemIsMeasuredLikeTheOthers() {
        group.setAdapter(adapter);
        refresh("a", "b", "c", "d");
        group.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));
        // Only equality with the first child's width is checked, not the width itself.
        assertEquals(group.getChildAt(0).getMeasuredWidth(), group.getChildAt(3).getMeasuredWidth());
    }
}
