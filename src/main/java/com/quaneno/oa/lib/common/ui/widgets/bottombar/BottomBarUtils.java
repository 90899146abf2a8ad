/*
 * Reads the platform's navigation bar height dimension by name and converts it to pixels for the
 * current display.
 */
package com.quaneno.oa.lib.common.ui.widgets.bottombar;

import android.content.Context;
import android.content.res.Resources;

/**
 * Sizes of the system's bottom navigation bar.
 */
public class BottomBarUtils {

    /**
     * The navigation bar's height in pixels, as the system declares it; 0 when it declares none.
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when no such resource exists, which the check below turns into a
        // height of 0.
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
