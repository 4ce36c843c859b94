/*
 * Checks that BaseListAdapter.replaceRange treats its end index as inclusive. Starting from a to
 * e, replacing 2 through 3 with x and y removes c and d.
 */
package com.torvizo.squaredance.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseListAdapterTest {

    @Test
    public void replaceRangeEndIsInclusive() {
        BaseListAdapter<String> adapter = new BaseListAdapter<String>(new ArrayList<>(List.of("a", "b", "c", "d", "e")),
                RuntimeEnvironment.getApplication()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Only the item list is under test, so no row views are built.
                return null;
            }
        };
        adapter.replaceRange(2, 3, List.of("x", "y"));
        assertEquals(List.of("a", "b", "x", "y", "e"), adapter.getItems());
        // A range covering every index replaces the whole list.
        adapter.replaceRange(0, 4, List.of("1", "2", "3", "4", "5"));
        assertEquals(List.of("1", "2", "3", "4", "5"), adapter.getItems());
        // Fewer items than the range: the whole range still goes.
        adapter.replaceRange(1, 3, List.of("z"));
        assertEquals(List.of("1", "z", "5"), adapter.getItems());
    }
}
