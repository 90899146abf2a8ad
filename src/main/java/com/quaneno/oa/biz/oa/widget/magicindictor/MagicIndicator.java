/*
 * A FrameLayout host that forwards ViewPager paging callbacks to a pluggable Navigator. A
 * Navigator that is also a View fills the whole layout. setNavigator detaches the old navigator,
 * clears the children, then attaches the new one; paging calls are dropped while no navigator is
 * set.
 */
package com.quaneno.oa.biz.oa.widget.magicindictor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.quaneno.oa.biz.oa.widget.magicindictor.navigator.Navigator;

public class MagicIndicator extends FrameLayout {
    private Navigator navigator;

    public MagicIndicator(Context context) {
        super(context);
    }

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (navigator != null) {
            navigator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    public void onPageSelected(int position) {
        if (navigator != null) {
            navigator.onPageSelected(position);
        }
    }

    public void onPageScrollStateChanged(int state) {
        if (navigator != null) {
            navigator.onPageScrollStateChanged(state);
        }
    }

    public Navigator getNavigator() {
        return navigator;
    }

    // 给Magic加载导航器的方法，连接导航器与当前Magic
    public void setNavigator(Navigator navigator) {
        // Setting the same instance again is a no-op, so it is never detached and then re-added.
        if (this.navigator == navigator) {
            return;
        }
        if (this.navigator != null) {
            this.navigator.onDetached();
        }
        this.navigator = navigator;
        // Children are cleared even when the new navigator is null or not a View; in that case
        // onAttached is not called.
        removeAllViews();
        if (this.navigator instanceof View) {
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView((View) this.navigator, lp);
            this.navigator.onAttached();
        }
    }
}
