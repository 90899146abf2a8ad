/*
 * Interface through which a navigator feeds an indicator both the pager's scroll events and the
 * tab positions; LinePagerIndicator, for one, ignores scrolls until positions arrive.
 */
package com.quaneno.oa.biz.oa.widget.magicindictor.buildins.commonnavigator.base;

import com.quaneno.oa.biz.oa.widget.magicindictor.buildins.commonnavigator.model.PositionData;

import java.util.List;

/**
 * The mark under the tabs of a CommonNavigator; it follows the pager between the tab positions.
 */
public interface IPagerIndicator {
    /**
     * As LinePagerIndicator reads them, position is the page on the left of the scroll and
     * positionOffset runs from 0 to 1 toward position + 1.
     */
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /**
     * The tab positions, one per tab, in the coordinates the indicator draws in.
     */
    void onPositionDataProvide(List<PositionData> dataList);
}
