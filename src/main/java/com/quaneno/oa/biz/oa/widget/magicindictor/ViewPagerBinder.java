/*
 * Connects a ViewPager to a MagicIndicator by adding a page-change listener that forwards all
 * three paging callbacks unchanged.
 */
package com.quaneno.oa.biz.oa.widget.magicindictor;

import androidx.viewpager.widget.ViewPager;

public class ViewPagerBinder {
    /**
     * Adds a listener each time it is called, so binding the same pair twice delivers every event
     * twice.
     */
    public static void bind(final MagicIndicator indicator, ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                indicator.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                indicator.onPageSelected(position);
            }
        });
    }
}
