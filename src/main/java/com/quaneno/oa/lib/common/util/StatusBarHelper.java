/*
 * Sets an activity's window so the status bar shows dark icons, either on a solid white bar or on
 * a transparent bar with the content laid out beneath it. The padded variant marks each view with
 * a tag, so calling it again never pads the same view twice. A dialog copies the colour and the
 * visibility flags from its activity's window, so it matches whatever the activity has at that
 * moment. resetStatusBar returns the window to a black bar with the default visibility flags.
 */
package com.quaneno.oa.lib.common.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

/**
 * Status bar styles: white with dark icons, either as a plain white bar or drawn behind the page
 * with the given views padded down by the bar's height.
 */
public final class StatusBarHelper {

    private StatusBarHelper() {
    }

    public static void applyWhiteStatusBar(Activity activity) {
        Window window = activity.getWindow();
        // FLAG_TRANSLUCENT_STATUS is cleared first because setStatusBarColor has no effect while
        // it is set. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the window to paint the bar
        // itself.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.WHITE);
        // This replaces all the system UI visibility flags with the light-status flag alone, so
        // layout-fullscreen flags set by the padded variant are dropped.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * The page is laid out behind a transparent status bar; each view gets the bar's height added
     * to its top padding once, so its content starts below the bar.
     */
    public static void applyWhiteStatusBarWithView(Activity activity, View... views) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // LAYOUT_FULLSCREEN lets the content extend under the bar, LAYOUT_STABLE keeps the insets
        // steady, and LIGHT_STATUS_BAR draws dark icons on the transparent bar.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // The height is read before the null check. A null or empty views array pads nothing.
        int height = getStatusBarHeight(activity);
        if (views == null) {
            return;
        }
        for (View view : views) {
            // The tag under common_status_bar_padded records that the view already has the extra
            // padding, so a repeated call leaves it alone. Null entries are skipped.
            if (view == null || Boolean.TRUE.equals(view.getTag(com.quaneno.oa.lib.common.R.id.common_status_bar_padded))) {
                continue;
            }
            view.setTag(com.quaneno.oa.lib.common.R.id.common_status_bar_padded, Boolean.TRUE);
            // Example: a view with top padding 8px and a 63px bar ends with top padding 71px. Its
            // left, right and bottom padding stay as they were.
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + height, view.getPaddingRight(), view.getPaddingBottom());
        }
    }

    /**
     * Does nothing while the fragment is detached, because getActivity() is then null.
     */
    public static void applyWhiteStatusBarForFragment(Fragment fragment, View view) {
        if (fragment.getActivity() != null) {
            applyWhiteStatusBarWithView(fragment.getActivity(), view);
        }
    }

    /**
     * The dialog's own window gets the activity's bar colour and visibility flags. A dialog that
     * has no window is left alone.
     */
    public static void applyDialogStatusBar(Activity activity, Dialog dialog) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(activity.getWindow().getStatusBarColor());
        window.getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
    }

    /**
     * Back to the system's own status bar (used by full-screen media pages).
     */
    public static void resetStatusBar(Activity activity) {
        Window window = activity.getWindow();
        // The black colour and SYSTEM_UI_FLAG_VISIBLE undo the light icons and the layout flags.
        // The window flags cleared or added by the apply methods stay as they are.
        window.setStatusBarColor(Color.BLACK);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    public static int getStatusBarHeight(Activity activity) {
        // Looks up the platform's status_bar_height dimen by name. getIdentifier returns 0 when
        // the name is not found, so the height is 0 and no padding is added.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
