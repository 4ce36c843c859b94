/*
 * ImageView whose height is forced to a value scaled by the screen size. The incoming height in dp
 * is multiplied by the shorter side of the default display in dp and divided by 360. The result is
 * converted back to pixels and applied as an EXACTLY spec. The width spec passes through
 * unchanged.
 */
package com.torvizo.squaredance.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.torvizo.squaredance.util.DisplayUtils;

public class WkImageView extends ImageView {
    private Context context;
    public WkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public WkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public WkImageView(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Returns without measuring when no context is held; every constructor stores one.
        if(context == null) return;
        int width_sizeB = android.view.View.MeasureSpec.getSize(widthMeasureSpec);
        int width_size = DisplayUtils.pxToDp(context, width_sizeB);
        // Logs the spec width in dp; it is not used for the size.
        Log.i("TAG",""+width_size);

        int height_sizeB = android.view.View.MeasureSpec.getSize(heightMeasureSpec);
        int height_size = DisplayUtils.pxToDp(context,height_sizeB);

        WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        int width = DisplayUtils.pxToDp(context,wm.getDefaultDisplay().getWidth());
        int height = DisplayUtils.pxToDp(context,wm.getDefaultDisplay().getHeight());
        // The shorter screen side, so portrait and landscape give the same height for the same
        // spec.
        int k = width < height ? width : height;

        // Example: on a 411 x 731 dp display k is 411, and a 150 dp spec gives 411 * 150 / 360 =
        // 171 dp after truncation.
        int l = k*height_size/360;
        int childHeightSize = DisplayUtils.dipToPx(context, l);
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(childHeightSize,
                View.MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
