/*
 * A FrameLayout that hands window insets to each of its children instead of stopping at the first
 * child that consumes them. addView asks every newly added child to have insets applied again.
 * dispatchApplyWindowInsets first runs the default dispatch. If the incoming insets are still
 * unconsumed, it then gives the same insets object to each child in order.
 */
package com.quaneno.oa.biz.oa.flutter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.view.ViewCompat;

public class FitSystemWindowFrameLayout extends FrameLayout {
    public FitSystemWindowFrameLayout(@NonNull Context context) {
        super(context);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Requests a fresh insets pass for the added child, so a view attached after the initial
        // dispatch still receives insets.
        ViewCompat.requestApplyInsets(child);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WindowInsets dispatchApplyWindowInsets(WindowInsets insets) {
        WindowInsets h = super.dispatchApplyWindowInsets(insets);
        // Checks the incoming insets, not the default dispatch's result. When they are unconsumed,
        // h ends up as the last child's return value, or stays the default result when there are
        // no children.
        if (!insets.isConsumed()) {
            final int childCount = getChildCount();
            for (int index = 0; index < childCount; ++index)
                h = getChildAt(index).dispatchApplyWindowInsets(insets);
        }
        return h;
    }

    public FitSystemWindowFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FitSystemWindowFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public FitSystemWindowFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
