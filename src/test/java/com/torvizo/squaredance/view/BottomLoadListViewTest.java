/*
 * Drives BottomLoadListView by calling onScroll directly with the first visible row, the visible
 * count and the total count. The total includes the footer that sits at the adapter's last
 * position. The test expects a load request only once the last row is in view, and at most one
 * until onLoadComplete. It expects no request after setLoadStatus with 0, 2 or 3, and a footer
 * that is visible while loading and at statuses 2 and 3.
 */
package com.torvizo.squaredance.view;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torvizo.squaredance.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BottomLoadListViewTest {

    private int loads;

    /**
     * With 3 items the list's adapter has a count of 4, so the footer is position 3.
     */
    private static TextView footer(BottomLoadListView list) {
        return (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    @Test
    public void loadsOnceAtTheEndUntilCompleteAndNeverAfterTheLastPage() {
        BottomLoadListView list = new BottomLoadListView(RuntimeEnvironment.getApplication());
        list.setOnLoadListener(() -> loads++);
        list.setAdapter(new ArrayAdapter<>(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1, List.of()));
        list.onScroll(list, 0, 1, 1);  // the footer alone
        // With no items, reaching the footer alone must not ask for more.
        assertEquals(0, loads);

        list.setAdapter(new ArrayAdapter<>(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1,
                List.of("a", "b", "c")));
        // Rows 0 and 1 of 4 are in view, so the end is not reached. The next scrolls show rows 1
        // to 3, which reaches it, and the repeat must not ask again while a load is running.
        list.onScroll(list, 0, 2, 4);
        assertEquals(0, loads);
        list.onScroll(list, 1, 3, 4);
        list.onScroll(list, 1, 3, 4);
        assertEquals(1, loads);
        assertEquals(View.VISIBLE, footer(list).getVisibility());
        list.onLoadComplete();
        assertEquals(View.INVISIBLE, footer(list).getVisibility());
        list.onScroll(list, 1, 3, 4);
        assertEquals(2, loads);

        // For each status a scroll must add no load. The footer is hidden only for status 0, and
        // after status 3 its text is the no-more string.
        for (int status : new int[] {0, 2, 3}) {
            list.setLoadStatus(status);
            list.onScroll(list, 1, 3, 4);
            assertEquals(2, loads);
            assertEquals(status == 0 ? View.INVISIBLE : View.VISIBLE, footer(list).getVisibility());
        }
        assertEquals(list.getContext().getString(R.string.load_no_more), footer(list).getText().toString());
    }
}
