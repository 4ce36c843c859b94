/*
 * Builds its children from an ItemViewAdapter and places them in a grid of cells. onMeasure gives
 * every child an exact size: one third of the width and the full height, each less 2 * gapLength.
 * layoutChildren then fills rows left to right and wraps before a child that would pass the right
 * padding edge. setAdapter, refreshViews and rebindViews keep the child list in step with the
 * adapter's count and call bindItem for each position.
 */
package com.torvizo.squaredance.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.torvizo.squaredance.ItemViewAdapter;
import com.torvizo.squaredance.util.DisplayUtils;

/**
 * Lays the adapter's item views out in rows, each item taking a third of the width.
 */
public class RecmdViewGroup extends ViewGroup {

    /**
     * Indexed by child column (position modulo three) in onMeasure; a ratio of 1 gives one third
     * of the width and the full height.
     */
    private static final int[] WIDTH_RATIOS = {1, 1, 1};
    private static final int[] HEIGHT_RATIOS = {1, 1, 1};

    private ItemViewAdapter adapter;
    /**
     * Half the spacing between items, in pixels. Each child is inset by it on every side, so
     * neighbours end up 2 * gapLength apart. Every constructor sets it to 2 dp.
     */
    private int gapLength = 0;
    private Context context;

    public RecmdViewGroup(Context context) {
        super(context);
        this.context = context;
        gapLength = DisplayUtils.dipToPx(context, 2.0f);
    }

    public RecmdViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        gapLength = DisplayUtils.dipToPx(context, 2.0f);
    }

    public RecmdViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        gapLength = DisplayUtils.dipToPx(context, 2.0f);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildren(l, t, r, b);
    }

    /**
     * Walks the children in index order with a cursor (left, top). Each child owns a cell cw + 2 *
     * gapLength wide and is drawn gapLength inside it. Example with padding 0, gapLength 4 and
     * width 1080: children measure 352 wide. The first spans 4..356, the cursor moves to 360, and
     * the second spans 364..716.
     */
    private void layoutChildren(int l, int t, int r, int b) {
        int count = getChildCount();

        int lineLeft = getPaddingLeft();
        int lineTop = getPaddingTop();
        // Right edge in the group's own coordinates, since children are positioned relative to
        // this view.
        int lineRight = r - l - getPaddingRight();

        int left = lineLeft;
        int top = lineTop;

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();

            int cl = left + 2 * gapLength;
            int cr = left + cw + 2 * gapLength;
            int ct = top + 2 * gapLength;
            int cb = top + ch + 2 * gapLength;

            child.layout(cl - gapLength, ct - gapLength, cr - gapLength, cb - gapLength);
            left += cw + 2 * gapLength;
            // The wrap is decided after placing a child, using the next child's width; the last
            // child has no successor and never wraps.
            if (i + 1 < count) {
                View nextChild = getChildAt(i + 1);
                int nextWidth = nextChild.getMeasuredWidth();
                int nextHeight = nextChild.getMeasuredHeight();
                // With the numbers above, after the second child 720 + 352 = 1072 still fits, but
                // after the third 1080 + 352 passes 1080, so the row wraps.
                if (left + nextWidth > lineRight) {
                    // A taller previous child keeps the next row starting under this one
                    if (i - 1 > 0 && getChildAt(i - 1).getMeasuredHeight() > ch) {
                        left -= cw + 2 * gapLength;
                    } else {
                        left = lineLeft;
                    }
                    // The next row starts below the current child's height only, not below the
                    // tallest child of the row.
                    top += ch + 2 * gapLength;
                }
            }
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass call sets this group's own measured size from the specs; the code below
        // only measures children.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (adapter == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int count = getChildCount();
        int h = MeasureSpec.getSize(heightMeasureSpec);
        int w = MeasureSpec.getSize(widthMeasureSpec);
        // Integer third of the width; a remainder of up to 2 px is left unused, e.g. 1081 gives
        // 360.
        int nw = w / 3;

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // With ratio 1 every child gets the group's full spec height less 2 * gapLength, so
            // one row fills the available height.
            int childH = MeasureSpec.makeMeasureSpec(h * HEIGHT_RATIOS[i % 3] - (2 * gapLength), MeasureSpec.EXACTLY);
            int childW = MeasureSpec.makeMeasureSpec(nw * WIDTH_RATIOS[i % 3] - (2 * gapLength), MeasureSpec.EXACTLY);

            child.measure(childW, childH);
        }


    }

    /**
     * Stores the adapter and appends views for its positions; views already inside this group are
     * not added again.
     */
    public void setAdapter(ItemViewAdapter mAdapter) {
        this.adapter = mAdapter;
        addAdapterViews();
    }

    /**
     * Hands createItem the existing child at each index, or null past the end. A returned view
     * whose parent is another view or none is appended, so a reused child stays where it is.
     */
    public void addAdapterViews() {
        if (adapter == null)
            return;
        for (int i = 0; i < adapter.getCount(); i++) {
            View v = adapter.createItem(i, this, getChildAt(i));
            if (v.getParent() != this) {
                addView(v);
            }
        }
    }

    /**
     * Makes the child count match the adapter, then binds every remaining child.
     */
    public void refreshViews() {
        if (adapter == null)
            return;
        if (adapter.getCount() > getChildCount()) {
            addAdapterViews();
        } else if (adapter.getCount() < getChildCount()) {
            removeExtraViews();
        }


        for (int i = 0; i < adapter.getCount(); i++) {
            adapter.bindItem(i, getChildAt(i));
        }
    }

    /**
     * Unlike refreshViews, it never removes children, so when the adapter shrinks the surplus
     * children stay and are simply not rebound.
     */
    public void rebindViews() {
        if (adapter == null)
            return;
        if (adapter.getCount() > getChildCount()) {
            addAdapterViews();
        }

        for (int i = 0; i < adapter.getCount(); i++) {
            adapter.bindItem(i, getChildAt(i));
        }
    }

    /**
     * Expects a non-null adapter; refreshViews checks that before calling. Example: 5 children and
     * 3 items give removeCount 2, which removes index 4, then 3.
     */
    public void removeExtraViews() {
        if (adapter.getCount() < getChildCount()) {
            int removeCount = getChildCount() - adapter.getCount();
            // The last child each time: the count shrinks as they go.
            for (int i = 1; i <= removeCount; i++) {
                removeViewAt(getChildCount() - 1);
            }
        }
    }

    public void setGapLength(int length) {
        gapLength = length / 2;
        if (context != null)
            gapLength = DisplayUtils.dipToPx(context, 2.0f);
    }
}
