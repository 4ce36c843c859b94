/*
 * A ViewGroup that places children left to right and starts a new line when the next child,
 * margins included, would pass the width inside the padding. onMeasure runs this wrapping over
 * freshly measured children to find its own size. onLayout repeats the same line breaks from those
 * measured sizes and stores them in three parallel lists. It then positions each child: the
 * container gravity shifts each line sideways and the whole block vertically, and a child's own
 * gravity shifts it within its line. FlowParams carries each child's margins and that per-child
 * gravity.
 */
package com.torvizo.squaredance.flowlayout;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.torvizo.squaredance.R;

import java.util.ArrayList;
import java.util.List;

@TargetApi(14)
public class FlowLayout extends ViewGroup {

    /**
     * Children of each line, in order. Index i in this list, lineHeights and lineOffsets always
     * describes the same line. The three lists are cleared and rebuilt at the start of every
     * onLayout.
     */
    private final List<List<View>> lineViews = new ArrayList<List<View>>();
    /**
     * Height of each line: its tallest child plus that child's top and bottom margins.
     */
    private final List<Integer> lineHeights = new ArrayList<Integer>();
    /**
     * Left x of each line: the padding plus the gravity share of the line's leftover width.
     */
    private final List<Integer> lineOffsets = new ArrayList<Integer>();

    private int gravity = Gravity.NO_GRAVITY;

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        // The default horizontal gravity is picked by isRtlLayout and combined with TOP. It is
        // assigned directly, so setGravity's fill-in and requestLayout do not run here.
        this.gravity = (isRtlLayout() ? Gravity.START : Gravity.LEFT) | Gravity.TOP;

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout,
                defStyle, 0);
        try {
            // Only positive values are applied, so an absent attribute (-1) or 0 keeps the default
            // set above.
            final int gravity = a.getInt(R.styleable.FlowLayout_android_gravity, -1);
            if (gravity > 0) {
                setGravity(gravity);
            }
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The superclass sets a provisional size here. setMeasuredDimension at the end replaces
        // it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int flowLayoutWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft()
                - getPaddingRight();
        // The full spec height, padding not removed. It caps AT_MOST children below.
        final int flowLayoutHeight = MeasureSpec.getSize(heightMeasureSpec);

        final int flowLayoutWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int flowLayoutHeightMode = MeasureSpec.getMode(heightMeasureSpec);

        int width = 0;
        // Height starts at the vertical padding, and each finished line adds its height to it.
        int height = getPaddingTop() + getPaddingBottom();

        int lineWidth = 0;
        int lineHeight = 0;

        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);

            // The last line's totals are added only when the loop reaches the final child index,
            // even if that child is GONE.
            boolean lastLine = (i == childCount - 1);

            if (child.getVisibility() == View.GONE) {
                if (lastLine) {
                    width = Math.max(width, lineWidth);
                    height += lineHeight;
                }
                continue;
            }

            // The child is measured again below with specs built from its own params, and that
            // later call sets the size used from here on.
            measureChildWithMargins(child, widthMeasureSpec, lineWidth, heightMeasureSpec, height);
            final FlowParams params = (FlowParams) child.getLayoutParams();

            final int childWidthMode;
            final int childWidth;

            // MATCH_PARENT fills the inner width less the child's own horizontal margins. For
            // example, inner width 300 with margins 8 and 8 gives exactly 284.
            if (params.width == LayoutParams.MATCH_PARENT) {
                childWidth = flowLayoutWidth - (params.leftMargin + params.rightMargin);
                childWidthMode = MeasureSpec.EXACTLY;
            } else if (params.width >= 0) {
                childWidth = params.width;
                childWidthMode = MeasureSpec.EXACTLY;
            } else {
                childWidth = flowLayoutWidth;
                childWidthMode = MeasureSpec.AT_MOST;
            }

            final int childHeightMode;
            final int childHeight;
            // A MATCH_PARENT height also takes this path. onLayout measures it again once the line
            // height is known.
            if (params.height >= 0) {
                childHeight = params.height;
                childHeightMode = MeasureSpec.EXACTLY;
            } else {
                if (flowLayoutHeightMode == MeasureSpec.UNSPECIFIED) {
                    childHeight = 0;
                    childHeightMode = MeasureSpec.UNSPECIFIED;
                } else {
                    childHeight = flowLayoutHeight;
                    childHeightMode = MeasureSpec.AT_MOST;
                }
            }

            child.measure(MeasureSpec.makeMeasureSpec(childWidth, childWidthMode),
                    MeasureSpec.makeMeasureSpec(childHeight, childHeightMode));

            int childWidthWithMargins = child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
            // A line wraps only on a strict overflow. With inner width 300 and 200 already used, a
            // child 100 wide stays on the line and one 101 wide wraps. A first child wider than
            // the inner width also wraps, but the empty line before it adds 0 to height, and width
            // can grow past the inner width.
            if (lineWidth + childWidthWithMargins > flowLayoutWidth) { // Need a new line
                width = Math.max(width, lineWidth); // Save width

                height += lineHeight;

                lineWidth = childWidthWithMargins; // Next line
                lineHeight = child.getMeasuredHeight() + params.topMargin + params.bottomMargin;
            } else { // Fill up the line
                lineWidth += childWidthWithMargins;
                lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + params.topMargin + params.bottomMargin);
            }

            if (lastLine) {
                width = Math.max(width, lineWidth);
                height += lineHeight;
            }
        }

        // Line widths were measured inside the padding, so the horizontal padding is added back
        // once here.
        width += getPaddingLeft() + getPaddingRight(); // Add padding

        final int measuredWidth;
        // Under AT_MOST or UNSPECIFIED, the width is the widest line plus padding, as computed.
        if (flowLayoutWidthMode == MeasureSpec.EXACTLY) {
            measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            measuredWidth = width;
        }

        final int measuredHeight;
        if (flowLayoutHeightMode == MeasureSpec.EXACTLY) {
            measuredHeight = flowLayoutHeight;
        } else {
            measuredHeight = height;
        }

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // These are rebuilt on every pass so that lines from an earlier layout are never reused.
        lineViews.clear();
        lineHeights.clear();
        lineOffsets.clear();

        // Wrapping here compares against the width inside the padding, as in onMeasure.
        final int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // The full height, padding included. The vertical gravity below measures its leftover
        // space against it.
        final int height = getHeight();

        int lineHeight = 0;
        int lineWidth = 0;

        // Any vertical gravity other than the three handled below leaves this at 0.
        int verticalGravityMargin = 0;
        // Grows by each line's height. After the loop it holds the top padding plus all line
        // heights, which is the bottom of the content without bottom padding.
        int paddingTop = getPaddingTop();

        float horizontalGravityFactor;
        // Horizontal factor: LEFT is 0, CENTER_HORIZONTAL is 0.5 and RIGHT is 1. Any other value,
        // START included, falls to 0. Example: inner width 300 with a 240-wide centered line gives
        // an offset of 30 plus left padding.
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                horizontalGravityFactor = 0;
                break;
            case Gravity.CENTER_HORIZONTAL:
                horizontalGravityFactor = .5f;
                break;
            case Gravity.RIGHT:
                horizontalGravityFactor = 1;
                break;
            default:
                horizontalGravityFactor = 0;
        }

        // This local list holds the current line. "this.lineViews" refers to the field that
        // collects every line.
        List<View> lineViews = new ArrayList<View>();

        // Same wrapping test as onMeasure, using the sizes measured there, so both passes break
        // lines at the same children.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            if (child.getVisibility() == View.GONE) {
                continue;
            }

            final FlowParams params = (FlowParams) child.getLayoutParams();

            int childWidthWithMargins = child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
            int childHeightWithMargins = child.getMeasuredHeight() + params.topMargin + params.bottomMargin;
            // Closes the current line. If the first visible child is wider than the width, an
            // empty line of height 0 is recorded. It places nothing.
            if (lineWidth + childWidthWithMargins > width) { // Need a new line
                lineHeights.add(lineHeight);

                this.lineViews.add(lineViews);
                lineViews = new ArrayList<View>();

                // An over-wide line has a negative leftover, so with center or right gravity its
                // offset lands left of the padding.
                lineOffsets.add((int) (horizontalGravityFactor * (width - lineWidth))
                        + getPaddingLeft());

                lineWidth = 0; // Next line
                paddingTop += lineHeight;
                lineHeight = 0;
            }

            lineWidth += childWidthWithMargins;
            lineHeight = Math.max(lineHeight, childHeightWithMargins);

            lineViews.add(child);
        }

        // The last line is always closed, so with no visible children one empty line of height 0
        // is recorded.
        lineHeights.add(lineHeight);
        this.lineViews.add(lineViews);
        lineOffsets.add((int) (horizontalGravityFactor * (width - lineWidth))
                + getPaddingLeft());

        paddingTop += lineHeight;

        // Example: height 500, top padding 10, lines totalling 200 make paddingTop 210.
        // CENTER_VERTICAL gives (500 - 210) / 2 = 145, and BOTTOM gives 290. Bottom padding is not
        // part of the leftover, and every line shifts by the same amount.
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                verticalGravityMargin = 0;
                break;
            case Gravity.CENTER_VERTICAL:
                verticalGravityMargin = (height - paddingTop) / 2;
                break;
            case Gravity.BOTTOM:
                verticalGravityMargin = height - paddingTop;
                break;
        }

        int numLines = this.lineViews.size();

        // Starts at the top padding and moves down by each line's height at the end of the line.
        int lineTop = getPaddingTop();
        for (int i = 0; i < numLines; i++) {
            lineHeight = lineHeights.get(i);

            lineViews = this.lineViews.get(i);

            int lineLeft = lineOffsets.get(i);

            int children = lineViews.size();
            for (int j = 0; j < children; j++) {
                View child = lineViews.get(j);
                if (child.getVisibility() == View.GONE) {
                    continue;
                }

                final FlowParams params = (FlowParams) child.getLayoutParams();
                if (params.height == LayoutParams.MATCH_PARENT) {
                    final int childWidthMode;
                    final int childWidth;

                    // The same width spec as in onMeasure, from the inner width
                    if (params.width == LayoutParams.MATCH_PARENT) {
                        childWidth = width - (params.leftMargin + params.rightMargin);
                        childWidthMode = MeasureSpec.EXACTLY;
                    } else if (params.width >= 0) {
                        childWidth = params.width;
                        childWidthMode = MeasureSpec.EXACTLY;
                    } else {
                        childWidth = width;
                        childWidthMode = MeasureSpec.AT_MOST;
                    }

                    child.measure(MeasureSpec.makeMeasureSpec(childWidth, childWidthMode),
                            MeasureSpec.makeMeasureSpec(lineHeight - params.topMargin
                                    - params.bottomMargin, MeasureSpec.EXACTLY));
                }

                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();

                int verticalChildGravityMargin = 0;
                if (Gravity.isVertical(params.gravity)) {
                    switch (params.gravity) {
                        case Gravity.TOP:
                            verticalChildGravityMargin = 0;
                            break;
                        case Gravity.CENTER:
                        case Gravity.CENTER_VERTICAL:
                            verticalChildGravityMargin = (lineHeight - childHeight - params.topMargin - params.bottomMargin) / 2;
                            break;
                        case Gravity.BOTTOM:
                            verticalChildGravityMargin = lineHeight - childHeight - params.topMargin - params.bottomMargin;
                            break;
                    }
                }

                // Left edge is the line cursor plus the left margin. Top edge adds the line top,
                // top margin, the child's gravity offset and the block's vertical offset. The
                // measured size gives the right and bottom edges.
                child.layout(params.leftMargin + lineLeft,
                        params.topMargin + lineTop + verticalChildGravityMargin + verticalGravityMargin,
                        lineLeft + childWidth + params.leftMargin,
                        childHeight + lineTop + params.topMargin + verticalChildGravityMargin + verticalGravityMargin);

                // Moves the cursor past the child and both of its margins, matching the widths
                // summed during wrapping.
                lineLeft += childWidth + params.leftMargin + params.rightMargin;
            }

            lineTop += lineHeight;
        }
    }

    protected FlowParams convertParams(ViewGroup.LayoutParams layoutParams) {
        return new FlowParams(layoutParams);
    }

    public FlowParams createParams(AttributeSet attrs) {
        return new FlowParams(getContext(), attrs);
    }

    protected FlowParams createDefaultParams() {
        // Children added without params fill the layout in both directions.
        return new FlowParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return createDefaultParams();
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return createParams(attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams layoutParams) {
        // Copies only the source's width and height. Margins start at zero and gravity at -1.
        return convertParams(layoutParams);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // onMeasure and onLayout cast every child's params to FlowParams. Rejecting other types
        // here makes the framework convert them first.
        return p instanceof FlowParams;
    }

    @TargetApi(14)
    public void setGravity(int gravity) {
        // The equality test runs before the fill-in. So passing CENTER_HORIZONTAL alone, when the
        // current value is CENTER_HORIZONTAL|TOP, still stores the filled value and requests
        // layout.
        if(this.gravity != gravity) {
            // A missing horizontal part defaults to START or LEFT, and a missing vertical part to
            // TOP. For example, CENTER_HORIZONTAL becomes CENTER_HORIZONTAL|TOP.
            if ((gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
                gravity |= (isRtlLayout() ? Gravity.START : Gravity.LEFT);
            }

            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
                gravity |= Gravity.TOP;
            }

            this.gravity = gravity;
            requestLayout();
        }
    }

    public int getGravity() {
        return gravity;
    }

    private static boolean isRtlLayout() {
        // Decides by SDK level only: true from API 14 up. On those levels the default is START,
        // which onLayout treats with factor 0.
        return Build.VERSION.SDK_INT >= 14;
    }

    public static class FlowParams extends MarginLayoutParams {

        /**
         * A per-child vertical gravity read by onLayout. -1 means unset and places the child at
         * the line top.
         */
        public int gravity = -1;

        public FlowParams(Context context, AttributeSet attrs) {
            super(context, attrs);

            final TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.FlowLayout_Layout);
            try {
                // Defaults to -1 when layout_gravity is absent.
                gravity = a.getInt(R.styleable.FlowLayout_Layout_android_layout_gravity, -1);
            } finally {
                a.recycle();
            }
        }

        public FlowParams(int width, int height) {
            super(width, height);
        }

        public FlowParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
