/*
 * Tests FlowLayout's measure and layout passes on a real Robolectric view tree. Each test adds
 * fixed-size children, then layout() measures the flow at an exact width with unspecified height
 * and lays it out at the measured height. Assertions read back child bounds and the flow's
 * measured size.
 */
package com.torvizo.squaredance.flowlayout;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Children flow left to right inside the padding and wrap where measure wrapped them.
 */
@RunWith(RobolectricTestRunner.class)
public class FlowLayoutTest {

    private final FlowLayout flow = new FlowLayout(RuntimeEnvironment.getApplication());

    private View add(int width, int height) {
        View child = new View(flow.getContext());
        // FlowParams carries the child's fixed width and height; the test that uses plain
        // ViewGroup.LayoutParams covers the other path.
        flow.addView(child, new FlowLayout.FlowParams(width, height));
        return child;
    }

    private void layout(int width) {
        flow.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        flow.layout(0, 0, width, flow.getMeasuredHeight());
    }

    @Test
    public void childAddedWithPlainParamsIsLaidOut() {
        View child = new View(flow.getContext());
        flow.addView(child, new ViewGroup.LayoutParams(100, 50));
        layout(300);
        assertEquals(100, child.getWidth());
        assertEquals(50, flow.getHeight());
    }

    @Test
    public void exactWidthIsKeptWithPadding() {
        flow.setPadding(20, 0, 20, 0);
        layout(300);
        assertEquals(300, flow.getMeasuredWidth());
    }

    @Test
    public void layoutWrapsInsideThePaddingAsMeasureDoes() {
        flow.setPadding(20, 0, 20, 0);
        add(100, 50);
        add(100, 50);
        View third = add(100, 50);
        layout(300);
        // The usable width is 300 - 20 - 20 = 260, so two 100-wide children fit on the first line
        // (200) and the third wraps to a second line at top 50, for a height of 50 + 50 = 100.
        assertEquals(100, flow.getMeasuredHeight());
        assertEquals(20, third.getLeft());
        assertEquals(50, third.getTop());
    }

    @Test
    public void matchParentHeightChildKeepsItsWidthOnAnEarlierLine() {
        View full = add(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        add(50, 50);
        layout(300);
        assertEquals(300, full.getWidth());
    }
}
