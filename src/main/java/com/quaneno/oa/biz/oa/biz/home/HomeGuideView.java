/*
 * Inflates the home guide layout into this view and pushes its content below the status bar. All
 * three constructors run the same setup, so the view behaves the same whether it is built in code
 * or from XML.
 */
package com.quaneno.oa.biz.oa.biz.home;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.lib.common.util.StatusBarHelper;

public class HomeGuideView extends RelativeLayout {

    public HomeGuideView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.oa_view_home_guide, this, true);
        // The top padding is the status bar height plus dp15. The context must be an Activity,
        // because it is cast for StatusBarHelper.
        setPadding(0, StatusBarHelper.getStatusBarHeight((Activity) getContext()) + getResources().getDimensionPixelSize(R.dimen.dp15),
                0, 0);
    }

    public HomeGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HomeGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
}
