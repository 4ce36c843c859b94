/*
 * Two static conversions that scale by the display density, where adding 0.5 before the int cast
 * rounds positive values: 10 dp at density 1.75 is 17.5 px, which becomes 18.
 */
package com.torvizo.squaredance.util;

import android.content.Context;

/**
 * Converts between dp and pixels for the context's screen density, rounding to the nearest pixel.
 */
public class DisplayUtils {

    public static int dipToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int pxToDp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
