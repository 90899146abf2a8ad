/*
 * Converts dp to pixels and reads the screen size, all from the resources' display metrics.
 */
package com.quaneno.oa.lib.common.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * dp to px and the screen's size.
 */
public final class DensityUtils {

    private DensityUtils() {
    }

    public static int dp2px(Context context, float dp) {
        // Rounded to the nearest pixel. For example, 10dp at density 2.75 is 27.5px, which becomes
        // 28.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * A screen taller than 16:9 (18:9 and longer phones).
     */
    public static boolean isTallScreen(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Uses the long and short sides, so the result does not depend on orientation.
        int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        // The 0.01 margin keeps exact 16:9 screens out: 1920x1080 gives 1.778 (false), while
        // 2160x1080 gives 2.0 (true). A zero side returns false before any division.
        return shortSide > 0 && (float) longSide / shortSide > 16f / 9f + 0.01f;
    }
}
