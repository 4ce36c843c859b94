/*
 * Drives a row of page dots inside a LinearLayout the caller owns. buildDots fills the row with
 * one ImageView per page, and selectDot marks one of them. The stored count tells selectDot how
 * many children to reset.
 */
package com.torvizo.squaredance.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torvizo.squaredance.R;

public class PointIndicator {
    private LinearLayout container;
    private int count;

    public PointIndicator(Context context, LinearLayout layout, int count) {
        container = layout;
        this.count = count;
        buildDots(context, count);
    }

    /**
     * Resets the first count children to the plain dot, then marks the one at position; a position
     * past the end gets null from getChildAt, so all dots stay plain.
     */
    public void selectDot(int position) {
        for (int i = 0; i < count; i++) {
            ((ImageView) container.getChildAt(i)).setImageResource(R.drawable.point);
        }
        ImageView selectView = (ImageView) container.getChildAt(position);
        if (selectView != null) {
            selectView.setImageResource(R.drawable.pointselected);
        }
    }

    public void buildDots(Context context, int count) {
        // A null context or a zero count returns at once, keeping the previous dots and count.
        if (context == null || count == 0) return;
        this.count = count;
        container.removeAllViews();
        if(count == 1){
            // With a single page the row is hidden but keeps its space, since INVISIBLE, unlike
            // GONE, still takes part in layout.
            container.setVisibility(View.INVISIBLE);
        } else {
            container.setVisibility(View.VISIBLE);
        }
        for (int i = 1; i <= count; i++) {
            ImageView iv = new ImageView(context);
            iv.setImageResource(R.drawable.point);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins are raw pixels, 5 on each side, so dots sit 10 px apart.
            params.setMargins(5, 0, 5, 0);
            iv.setLayoutParams(params);
            container.addView(iv);
        }
    }
}
