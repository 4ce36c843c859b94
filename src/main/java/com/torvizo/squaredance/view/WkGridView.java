/*
 * GridView whose height is forced to a value scaled by screen width. The incoming height in dp is
 * multiplied by the default display's width in dp and divided by 360. The result is converted back
 * to pixels and passed on as an EXACTLY spec. The width spec passes through unchanged.
 */
package com.torvizo.squaredance.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;

import com.torvizo.squaredance.util.DisplayUtils;

public class WkGridView extends GridView {
    private Context context;

    public WkGridView(Context context) {
        super(context);
        this.context = context;
    }

    public WkGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public WkGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Returns without measuring when no context is held; every constructor stores one.
        if(context == null) return ;
        int width_sizeB = android.view.View.MeasureSpec.getSize(widthMeasureSpec);
        int width_size = DisplayUtils.pxToDp(context, width_sizeB);

        int height_sizeB = android.view.View.MeasureSpec.getSize(heightMeasureSpec);
        int height_size = DisplayUtils.pxToDp(context,height_sizeB);

        WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        // Uses the full width of the default display, not this view's width.
        int width = DisplayUtils.pxToDp(context,wm.getDefaultDisplay().getWidth());
        // Integer arithmetic truncates: a 411 dp wide screen and a 200 dp spec give 411 * 200 /
        // 360 = 228 dp; on a 360 dp screen the height stays 200 dp.
        int l = width*height_size/360;
        int childHeightSize = DisplayUtils.dipToPx(context, l);
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(childHeightSize,
                View.MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
