/*
 * Builds a TabGroup with three TabButtons whose ids run from 100 to 102, plus an indicator 2
 * pixels high, lays it out at 300 by 50, and reads the package-visible indicatorLeft after each
 * move. Across 300 pixels with three tabs, checking id 102 must put the indicator at 200, the
 * third tab's left edge. Running an IndicatorAnimator for id 101 directly must move it to 100.
 */
package com.torvizo.squaredance.view;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The indicator slides to the checked tab, found by its view id.
 */
@RunWith(RobolectricTestRunner.class)
public class TabGroupTest {

    @Test
    public void indicatorSlidesToTheCheckedTab() {
        TabGroup group = new TabGroup(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 3; i++) {
            TabButton tab = new TabButton(group.getContext());
            tab.setId(100 + i);
            group.addTab(tab);
        }
        View indicator = new View(group.getContext());
        indicator.setLayoutParams(new ViewGroup.LayoutParams(0, 2));
        group.setTabIndicator(indicator);
        group.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(50, MeasureSpec.EXACTLY));
        group.layout(0, 0, 300, 50);

        group.check(102);
        assertEquals(200, group.indicatorLeft);
        // The slide posted when a tab is checked before the group has a width.
        new IndicatorAnimator(group, 101).run();
        assertEquals(100, group.indicatorLeft);
    }
}
