/*
 * The three pager callbacks match ViewPager's page-change listener signatures; the other three
 * handle being added, being replaced and a data refresh.
 */
package com.quaneno.oa.biz.oa.widget.magicindictor.navigator;

/**
 * What a MagicIndicator hands its ViewPager events to; the navigator draws the tabs.
 */
public interface Navigator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /**
     * Called once the navigator's view is added to its MagicIndicator.
     */
    void onAttached();

    /**
     * Called before the navigator is replaced by another one.
     */
    void onDetached();

    /**
     * Rebuilds the tabs from the adapter.
     */
    void notifyDataSetChanged();
}
