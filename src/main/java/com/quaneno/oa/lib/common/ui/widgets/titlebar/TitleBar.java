/*
 * Lays out a bar from an inflated layout with three containers. Start and end views go into
 * horizontal LinearLayouts, and center views go into a RelativeLayout. Every add or clear
 * schedules a margin update that keeps the center area equally inset from both edges, so centered
 * content stays in the middle of the whole bar. The bar can also grow in height to sit beneath the
 * status bar.
 */
package com.quaneno.oa.lib.common.ui.widgets.titlebar;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quaneno.oa.lib.common.R;
import com.quaneno.oa.lib.common.util.StatusBarHelper;

public class TitleBar extends RelativeLayout {

    private LinearLayout startLayout;
    private LinearLayout endLayout;
    private RelativeLayout centerLayout;

    public TitleBar(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public TitleBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TitleBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(@NonNull Context context) {
        // Attaches the inflated children to this view, so the three containers must exist in that
        // layout under these ids.
        LayoutInflater.from(context).inflate(R.layout.common_view_title_bar, this, true);
        this.startLayout = findViewById(R.id.ll_start);
        this.endLayout = findViewById(R.id.ll_end);
        this.centerLayout = findViewById(R.id.rl_center);
    }


    public void addStartView(View view) {
        startLayout.addView(view);
        centerLayout.invalidate();
        updateCenterMargins();
    }

    public void addEndView(View view) {
        endLayout.addView(view);
        centerLayout.invalidate();
        updateCenterMargins();
    }

    public void addCenterView(View view) {
        centerLayout.addView(view);
        centerLayout.invalidate();
        updateCenterMargins();
    }

    public void clearEndViews() {
        endLayout.removeAllViews();
        updateCenterMargins();
    }

    public int getEndViewCount() {
        return endLayout.getChildCount();
    }

    /**
     * Posted so the side containers have been measured first. Both margins take the wider side:
     * with a 120 px start side and a 40 px end side, the center gets 120 px on each edge and stays
     * symmetric.
     */
    public void updateCenterMargins() {
        post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams centerParams = (RelativeLayout.LayoutParams) centerLayout.getLayoutParams();
                int start = Math.max(startLayout.getMeasuredWidth(), endLayout.getMeasuredWidth());
                centerParams.setMarginStart(start);
                centerParams.setMarginEnd(start);
                requestLayout();
            }
        });
    }

    /**
     * 根据沉浸式状态栏向上移高度，移动TitleBar，让其看起来在状态栏下面
     */
    public void adjustStatusBarPadding() {
        // The context must be an Activity for this cast to succeed.
        Activity activity = (Activity) getContext();
        int statusBarHeight = StatusBarHelper.getStatusBarHeight(activity);
        if (Build.VERSION.SDK_INT >= 19) {
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            // WRAP_CONTENT and MATCH_PARENT are negative flags, not sizes, so the current laid-out
            // height is used as the base instead. Example: a height of 150 px with a 60 px status
            // bar gives 210 px and 60 px more top padding, leaving the content area at its old
            // size.
            if (layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT || layoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                layoutParams.height = getHeight() + statusBarHeight;
                setPadding(getPaddingLeft(), getPaddingTop() + statusBarHeight, getPaddingRight(), getPaddingBottom());
            } else {
                layoutParams.height = layoutParams.height + statusBarHeight;
                setPadding(getPaddingLeft(), getPaddingTop() + statusBarHeight, getPaddingRight(), getPaddingBottom());
            }
        }
    }
}
